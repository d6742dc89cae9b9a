-- The account that ApplicationLauncher sets as the user of the running context
-- (UserDbLoader.loadByUserName("administrator")), and that EMailDistributorImpl sends from.
-- Loaded after part3.sql, which creates users. The stored password is no MD5 hash, so no password
-- matches it, and the account is unavailable (available_ind N), which refuses a web login.
INSERT IGNORE INTO users (user_id, passwd, system_role, row_status, available_ind, firstname, lastname, email)
  VALUES ('administrator', '!', 'Z', 0, 'N', 'System', 'Administrator', 'admin@localhost');

-- The course roles that receive notifications (NautilusEntitlement: the instructor role views
-- submissions notifications and their settings, the student role views notifications).
DELETE FROM course_roles_entitlement WHERE entitlement_uid IN ('notifications.submissions.VIEW', 'notifications.VIEW');
DELETE FROM entitlement WHERE entitlement_uid IN ('notifications.submissions.VIEW', 'notifications.VIEW');
INSERT INTO entitlement (entitlement_uid, entitlement_type, label)
  VALUES ('notifications.submissions.VIEW', 'Course', 'notifications.submissions.VIEW'),
         ('notifications.VIEW', 'Course', 'notifications.VIEW');
INSERT INTO course_roles_entitlement (course_role, entitlement_uid)
  VALUES ('P', 'notifications.submissions.VIEW'), ('S', 'notifications.VIEW');

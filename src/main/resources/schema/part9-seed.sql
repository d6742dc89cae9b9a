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

-- The built-in course tools, one application row each (application string as in
-- CourseNavigationApplicationType), which NavigationApplicationUtil and CourseToolUtil load by
-- application: enabled_mask 7 = Mask.SYSTEM | Mask.COURSE | Mask.ORG; course and organization
-- tools (course_tool_ind, org_tool_ind: NavigationApplication.Type.COURSE, as for the course and
-- organization bits); the rest at NavigationApplication's defaults (masks 0, flags N, no plug-in
-- or proxy tool). No "application" bundle ships, so label and name are the application string.
CREATE TEMPORARY TABLE seed_course_tool (app VARCHAR(255));
INSERT INTO seed_course_tool
  VALUES ('avl_rule'), ('address_book'), ('announcements'), ('blogs'), ('calendar'), ('chalkcourse'),
         ('collaboration'), ('content'), ('bb-cntplayer'), ('student_clp_course_link'), ('bbcms'),
         ('bbcms-extractor'), ('bbcms-linkcheck'), ('bbcms-portfolio'), ('cs_portfolio_tool'),
         ('discussion_board'), ('dropbox'), ('ews'), ('course_email'), ('bb-glossary'),
         ('instructor_gradebook'), ('groups'), ('journal'), ('manual'), ('messages'), ('observer_tools'),
         ('performance_dashboard'), ('personal_info'), ('review_status'), ('course_roster'),
         ('send_email'), ('staff_information'), ('student_gradebook'), ('tasks'), ('course_tools_area');
DELETE FROM application WHERE application IN (SELECT app FROM seed_course_tool);
INSERT INTO application (allow_guest_mask, allow_observer_mask, application, can_allow_guest_ind,
    can_allow_observer_ind, can_relabel_ind, can_configure_ind, enabled_mask, relabel_ind, label, name,
    ssl_ind, system_tool_ind, course_tool_ind, org_tool_ind, group_tool_ind)
  SELECT 0, 0, app, 'N', 'N', 'N', 'N', 7, 'N', app, app, 'N', 'N', 'Y', 'Y', 'N' FROM seed_course_tool;
DROP TEMPORARY TABLE seed_course_tool;

-- The system's conference owner, which ConferenceDbLoaderImpl looks up once by owner_table SYSTEM
-- (ConferenceOwnerDbMap). It stands for no record: owner_pk1 0 (the owner id is read back as a
-- PkId, so it cannot be NULL; no course or group has pk1 0). Made once, so its pk1 stays.
INSERT INTO conference_owner (owner_table, owner_pk1)
  SELECT 'SYSTEM', 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM conference_owner WHERE owner_table = 'SYSTEM');

-- The group role of every new group member (GroupMembership's default, GroupRoleDAO.getDefaultIdentifier).
INSERT IGNORE INTO group_role (identifier) VALUES ('BB_PARTICIPANT');

-- Users, courses, roles and security, default database bb_bb60.
-- Re-runnable. The columns are those the DbMaps name; the insert procedures <table>_cr take the
-- mapped INPUT columns and return the new key (OUT), the delete procedures <table>_rm take the key
-- and, where a caller deletes by another column, that column (the parameters given select the
-- rows). Booleans are 'Y'/'N'.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.
-- A course's course_users rows go with it (course_main_rm) by a foreign key ON DELETE CASCADE to
-- course_main, and their group_users rows with them by one to course_users; a re-run drops
-- course_main while they still name it: no key checks while this file loads.
SET FOREIGN_KEY_CHECKS = 0;

-- ===== users, institution roles =====
DROP TABLE IF EXISTS users;
CREATE TABLE users (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  institution_roles_pk1 INT,
  data_src_pk1 INT,
  system_role VARCHAR(255),
  row_status INT DEFAULT 0,
  batch_uid VARCHAR(255),
  user_id VARCHAR(255),
  passwd VARCHAR(255),
  firstname VARCHAR(255),
  middlename VARCHAR(255),
  lastname VARCHAR(255),
  gender VARCHAR(1),
  educ_level VARCHAR(50),
  birthdate DATETIME,
  last_login_date DATETIME,
  title VARCHAR(255),
  student_id VARCHAR(255),
  email VARCHAR(255),
  job_title VARCHAR(255),
  department VARCHAR(255),
  company VARCHAR(255),
  street_1 VARCHAR(255),
  street_2 VARCHAR(255),
  city VARCHAR(255),
  state VARCHAR(255),
  zip_code VARCHAR(255),
  country VARCHAR(255),
  b_phone_1 VARCHAR(255),
  b_phone_2 VARCHAR(255),
  h_phone_1 VARCHAR(255),
  h_phone_2 VARCHAR(255),
  m_phone VARCHAR(255),
  b_fax VARCHAR(255),
  h_fax VARCHAR(255),
  webpage VARCHAR(255),
  settings LONGTEXT,
  locale VARCHAR(255),
  cdromdrive_mac VARCHAR(255),
  cdromdrive_pc VARCHAR(255),
  public_ind CHAR(1),
  address_ind CHAR(1),
  phone_ind CHAR(1),
  work_ind CHAR(1),
  email_ind CHAR(1),
  available_ind CHAR(1),
  card_number VARCHAR(255),
  sos_id_pk2 INT DEFAULT 1,
  UNIQUE KEY users_user_id (user_id),
  KEY users_batch_uid (batch_uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS users_cr;
DROP PROCEDURE IF EXISTS users_rm;
DELIMITER //
CREATE PROCEDURE users_cr(IN p_institution_roles_pk1 INT, IN p_data_src_pk1 INT, IN p_system_role VARCHAR(255), IN p_row_status INT, IN p_batch_uid VARCHAR(255), IN p_user_id VARCHAR(255), IN p_passwd VARCHAR(255), IN p_firstname VARCHAR(255), IN p_middlename VARCHAR(255), IN p_lastname VARCHAR(255), IN p_gender VARCHAR(1), IN p_educ_level VARCHAR(50), IN p_birthdate DATETIME, IN p_last_login_date DATETIME, IN p_title VARCHAR(255), IN p_student_id VARCHAR(255), IN p_email VARCHAR(255), IN p_job_title VARCHAR(255), IN p_department VARCHAR(255), IN p_company VARCHAR(255), IN p_street_1 VARCHAR(255), IN p_street_2 VARCHAR(255), IN p_city VARCHAR(255), IN p_state VARCHAR(255), IN p_zip_code VARCHAR(255), IN p_country VARCHAR(255), IN p_b_phone_1 VARCHAR(255), IN p_b_phone_2 VARCHAR(255), IN p_h_phone_1 VARCHAR(255), IN p_h_phone_2 VARCHAR(255), IN p_m_phone VARCHAR(255), IN p_b_fax VARCHAR(255), IN p_h_fax VARCHAR(255), IN p_webpage VARCHAR(255), IN p_settings LONGTEXT, IN p_locale VARCHAR(255), IN p_cdromdrive_mac VARCHAR(255), IN p_cdromdrive_pc VARCHAR(255), IN p_public_ind CHAR(1), IN p_address_ind CHAR(1), IN p_phone_ind CHAR(1), IN p_work_ind CHAR(1), IN p_email_ind CHAR(1), IN p_available_ind CHAR(1), IN p_card_number VARCHAR(255), OUT p_pk1 INT)
BEGIN
  DECLARE v_limit VARCHAR(4000);
  -- The licensed number of users, where one is set: the system registry entry user_license_limit.
  SET v_limit = (SELECT registry_value FROM system_registry WHERE registry_key = 'user_license_limit');
  IF v_limit IS NOT NULL AND (SELECT COUNT(*) FROM users WHERE row_status = 0) >= CAST(v_limit AS UNSIGNED) THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Number of users has reached the maximum limit';
  END IF;
  INSERT INTO users (institution_roles_pk1, data_src_pk1, system_role, row_status, batch_uid, user_id, passwd, firstname, middlename, lastname, gender, educ_level, birthdate, last_login_date, title, student_id, email, job_title, department, company, street_1, street_2, city, state, zip_code, country, b_phone_1, b_phone_2, h_phone_1, h_phone_2, m_phone, b_fax, h_fax, webpage, settings, locale, cdromdrive_mac, cdromdrive_pc, public_ind, address_ind, phone_ind, work_ind, email_ind, available_ind, card_number)
  VALUES (p_institution_roles_pk1, p_data_src_pk1, p_system_role, p_row_status, p_batch_uid, p_user_id, p_passwd, p_firstname, p_middlename, p_lastname, p_gender, p_educ_level, p_birthdate, p_last_login_date, p_title, p_student_id, p_email, p_job_title, p_department, p_company, p_street_1, p_street_2, p_city, p_state, p_zip_code, p_country, p_b_phone_1, p_b_phone_2, p_h_phone_1, p_h_phone_2, p_m_phone, p_b_fax, p_h_fax, p_webpage, p_settings, p_locale, p_cdromdrive_mac, p_cdromdrive_pc, p_public_ind, p_address_ind, p_phone_ind, p_work_ind, p_email_ind, p_available_ind, p_card_number);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE users_rm(IN p_p1 INT)
BEGIN
  DELETE FROM users WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS institution_roles;
CREATE TABLE institution_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  role_name VARCHAR(255),
  role_id VARCHAR(255),
  description VARCHAR(255),
  data_src_pk1 INT,
  guest_ind CHAR(1),
  removable_ind CHAR(1),
  self_selectable_ind CHAR(1),
  row_status INT DEFAULT 0,
  UNIQUE KEY institution_roles_role_id (role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS institution_roles_cr;
DROP PROCEDURE IF EXISTS institution_roles_rm;
DELIMITER //
CREATE PROCEDURE institution_roles_cr(IN p_role_name VARCHAR(255), IN p_role_id VARCHAR(255), IN p_description VARCHAR(255), IN p_data_src_pk1 INT, IN p_guest_ind CHAR(1), IN p_removable_ind CHAR(1), IN p_self_selectable_ind CHAR(1), IN p_row_status INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO institution_roles (role_name, role_id, description, data_src_pk1, guest_ind, removable_ind, self_selectable_ind, row_status)
  VALUES (p_role_name, p_role_id, p_description, p_data_src_pk1, p_guest_ind, p_removable_ind, p_self_selectable_ind, p_row_status);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE institution_roles_rm(IN p_p1 INT)
BEGIN
  DELETE FROM institution_roles WHERE pk1 = p_p1;
END //
DELIMITER ;

-- The built-in institution roles; STUDENT is the default role of new users.
INSERT INTO institution_roles (role_name, role_id, description, guest_ind, removable_ind, self_selectable_ind, row_status) VALUES
  ('Student', 'STUDENT', 'Student', 'N', 'N', 'N', 0),
  ('Faculty', 'FACULTY', 'Faculty', 'N', 'N', 'N', 0),
  ('Staff', 'STAFF', 'Staff', 'N', 'N', 'N', 0),
  ('Alumni', 'ALUMNI', 'Alumni', 'N', 'N', 'N', 0),
  ('Prospective Student', 'PROSPECTIVE_STUDENT', 'Prospective Student', 'N', 'N', 'N', 0),
  ('Guest', 'GUEST', 'Guest', 'Y', 'N', 'N', 0),
  ('Other', 'OTHER', 'Other', 'N', 'N', 'N', 0),
  ('Observer', 'OBSERVER', 'Observer', 'N', 'N', 'N', 0);

DROP TABLE IF EXISTS user_roles;
CREATE TABLE user_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  institution_roles_pk1 INT,
  row_status INT DEFAULT 0,
  data_src_pk1 INT,
  KEY user_roles_user (users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS user_roles_cr;
DROP PROCEDURE IF EXISTS user_roles_rm;
DELIMITER //
CREATE PROCEDURE user_roles_cr(IN p_users_pk1 INT, IN p_institution_roles_pk1 INT, IN p_row_status INT, IN p_data_src_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO user_roles (users_pk1, institution_roles_pk1, row_status, data_src_pk1)
  VALUES (p_users_pk1, p_institution_roles_pk1, p_row_status, p_data_src_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE user_roles_rm(IN p_p1 INT, IN p_users_pk1 INT, IN p_institution_roles_pk1 INT)
BEGIN
  DELETE FROM user_roles WHERE pk1 = p_p1 OR (p_p1 IS NULL AND users_pk1 = p_users_pk1
    AND (p_institution_roles_pk1 IS NULL OR institution_roles_pk1 = p_institution_roles_pk1));
END //
DELIMITER ;

DROP TABLE IF EXISTS observer_user;
CREATE TABLE observer_user (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  observer_pk1 INT,
  users_pk1 INT,
  UNIQUE KEY observer_user_pair (observer_pk1, users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS observer_user_cr;
DROP PROCEDURE IF EXISTS observer_user_rm;
DELIMITER //
CREATE PROCEDURE observer_user_cr(IN p_observer_pk1 INT, IN p_users_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO observer_user (observer_pk1, users_pk1)
  VALUES (p_observer_pk1, p_users_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
DELIMITER ;

DROP PROCEDURE IF EXISTS observer_user_rm;
DELIMITER //
CREATE PROCEDURE observer_user_rm(IN p_observer_pk1 INT, IN p_users_pk1 INT, OUT p_pk1 INT)
BEGIN
  SELECT MAX(pk1) INTO p_pk1 FROM observer_user WHERE observer_pk1 = p_observer_pk1 AND users_pk1 = p_users_pk1;
  DELETE FROM observer_user WHERE observer_pk1 = p_observer_pk1 AND users_pk1 = p_users_pk1;
END //
DELIMITER ;

-- ===== courses, memberships =====
DROP TABLE IF EXISTS course_main;
CREATE TABLE course_main (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  buttonstyles_pk1 INT,
  cartridge_pk1 INT,
  classifications_pk1 INT,
  data_src_pk1 INT,
  course_name VARCHAR(255),
  course_id VARCHAR(255),
  course_desc LONGTEXT,
  row_status INT DEFAULT 0,
  batch_uid VARCHAR(255),
  sourcedid_source VARCHAR(255),
  enroll_option VARCHAR(50),
  duration VARCHAR(50),
  pace VARCHAR(50),
  service_level VARCHAR(50),
  abs_limit BIGINT,
  soft_limit BIGINT,
  upload_limit BIGINT,
  start_date DATETIME,
  end_date DATETIME,
  enroll_start_date DATETIME,
  enroll_end_date DATETIME,
  days_of_use INT,
  fee FLOAT,
  enroll_access_code VARCHAR(255),
  banner_url VARCHAR(1000),
  institution_name VARCHAR(255),
  locale VARCHAR(255),
  is_locale_enforced CHAR(1),
  navigation_style VARCHAR(50),
  textcolor VARCHAR(255),
  background_color VARCHAR(255),
  collapsible_ind CHAR(1),
  allow_guest_ind CHAR(1),
  catalog_ind CHAR(1),
  lockout_ind CHAR(1),
  desc_page_ind CHAR(1),
  available_ind CHAR(1),
  allow_observer_ind CHAR(1),
  default_content_view VARCHAR(50),
  asmt_upgrade_version BIGINT,
  lower_course_id VARCHAR(255) AS (LOWER(course_id)) STORED,
  KEY course_main_lower_course_id (lower_course_id),
  UNIQUE KEY course_main_course_id (course_id),
  KEY course_main_batch_uid (batch_uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_main_cr;
DROP PROCEDURE IF EXISTS course_main_rm;
DELIMITER //
CREATE PROCEDURE course_main_cr(IN p_buttonstyles_pk1 INT, IN p_cartridge_pk1 INT, IN p_classifications_pk1 INT, IN p_data_src_pk1 INT, IN p_course_name VARCHAR(255), IN p_course_id VARCHAR(255), IN p_course_desc LONGTEXT, IN p_row_status INT, IN p_batch_uid VARCHAR(255), IN p_sourcedid_source VARCHAR(255), IN p_enroll_option VARCHAR(50), IN p_duration VARCHAR(50), IN p_pace VARCHAR(50), IN p_service_level VARCHAR(50), IN p_abs_limit BIGINT, IN p_soft_limit BIGINT, IN p_upload_limit BIGINT, IN p_start_date DATETIME, IN p_end_date DATETIME, IN p_enroll_start_date DATETIME, IN p_enroll_end_date DATETIME, IN p_days_of_use INT, IN p_fee FLOAT, IN p_enroll_access_code VARCHAR(255), IN p_banner_url VARCHAR(1000), IN p_institution_name VARCHAR(255), IN p_locale VARCHAR(255), IN p_is_locale_enforced CHAR(1), IN p_navigation_style VARCHAR(50), IN p_textcolor VARCHAR(255), IN p_background_color VARCHAR(255), IN p_collapsible_ind CHAR(1), IN p_allow_guest_ind CHAR(1), IN p_catalog_ind CHAR(1), IN p_lockout_ind CHAR(1), IN p_desc_page_ind CHAR(1), IN p_available_ind CHAR(1), IN p_allow_observer_ind CHAR(1), IN p_default_content_view VARCHAR(50), IN p_asmt_upgrade_version BIGINT, OUT p_pk1 INT)
BEGIN
  DECLARE v_owner INT;
  DECLARE v_conference INT;
  INSERT INTO course_main (buttonstyles_pk1, cartridge_pk1, classifications_pk1, data_src_pk1, course_name, course_id, course_desc, row_status, batch_uid, sourcedid_source, enroll_option, duration, pace, service_level, abs_limit, soft_limit, upload_limit, start_date, end_date, enroll_start_date, enroll_end_date, days_of_use, fee, enroll_access_code, banner_url, institution_name, locale, is_locale_enforced, navigation_style, textcolor, background_color, collapsible_ind, allow_guest_ind, catalog_ind, lockout_ind, desc_page_ind, available_ind, allow_observer_ind, default_content_view, asmt_upgrade_version)
  VALUES (p_buttonstyles_pk1, p_cartridge_pk1, p_classifications_pk1, p_data_src_pk1, p_course_name, p_course_id, p_course_desc, p_row_status, p_batch_uid, p_sourcedid_source, p_enroll_option, p_duration, p_pace, p_service_level, p_abs_limit, p_soft_limit, p_upload_limit, p_start_date, p_end_date, p_enroll_start_date, p_enroll_end_date, p_days_of_use, p_fee, p_enroll_access_code, p_banner_url, p_institution_name, p_locale, p_is_locale_enforced, p_navigation_style, p_textcolor, p_background_color, p_collapsible_ind, p_allow_guest_ind, p_catalog_ind, p_lockout_ind, p_desc_page_ind, p_available_ind, p_allow_observer_ind, p_default_content_view, p_asmt_upgrade_version);
  SET p_pk1 = LAST_INSERT_ID();
  -- the course's discussion board: its conference owner and conference (as groups_cr makes a group's),
  -- which the conference and forum loaders find by course
  CALL conference_owner_cr('COURSE_MAIN', p_pk1, v_owner);
  CALL conference_main_cr(v_owner, 'Y', NULL, p_course_name, NULL, NULL, NULL, v_conference);
END //
CREATE PROCEDURE course_main_rm(IN p_p1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_group INT;
  DECLARE v_owner INT;
  DECLARE c_groups CURSOR FOR SELECT pk1 FROM groups WHERE crsmain_pk1 = p_p1;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  -- its groups (groups_rm: with their discussion boards), discussion board, tabs, registry entries
  -- and enrolment requests go with it; its course_users and their group_users by their keys
  OPEN c_groups;
  course_groups: LOOP
    FETCH c_groups INTO v_group;
    IF v_done = 1 THEN LEAVE course_groups; END IF;
    CALL groups_rm(v_group);
  END LOOP;
  CLOSE c_groups;
  SELECT MAX(pk1) INTO v_owner FROM conference_owner WHERE owner_table = 'COURSE_MAIN' AND owner_pk1 = p_p1;
  CALL conference_main_rm(NULL, v_owner);
  DELETE FROM conference_owner WHERE pk1 = v_owner;
  DELETE FROM tab WHERE crsmain_pk1 = p_p1;
  DELETE FROM course_registry WHERE crsmain_pk1 = p_p1;
  DELETE FROM enroll_requests WHERE crsmain_pk1 = p_p1;
  DELETE FROM course_main WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS course_users;
CREATE TABLE course_users (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  users_pk1 INT,
  child_crsmain_pk1 INT,
  data_src_pk1 INT,
  role VARCHAR(50),
  row_status INT DEFAULT 0,
  available_ind CHAR(1),
  receive_email_ind CHAR(1),
  roster_ind CHAR(1),
  cartridge_ind CHAR(1),
  enrollment_date DATETIME,
  last_access_date DATETIME,
  intro VARCHAR(255),
  notes VARCHAR(255),
  pinfo VARCHAR(255),
  users_sos_id_pk2 INT DEFAULT 1,
  UNIQUE KEY course_users_pair (crsmain_pk1, users_pk1),
  KEY course_users_user (users_pk1),
  FOREIGN KEY (crsmain_pk1) REFERENCES course_main (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_users_cr;
DROP PROCEDURE IF EXISTS course_users_rm;
DELIMITER //
CREATE PROCEDURE course_users_cr(IN p_crsmain_pk1 INT, IN p_users_pk1 INT, IN p_child_crsmain_pk1 INT, IN p_data_src_pk1 INT, IN p_role VARCHAR(50), IN p_row_status INT, IN p_available_ind CHAR(1), IN p_receive_email_ind CHAR(1), IN p_roster_ind CHAR(1), IN p_cartridge_ind CHAR(1), IN p_enrollment_date DATETIME, IN p_last_access_date DATETIME, IN p_intro VARCHAR(255), IN p_notes VARCHAR(255), IN p_pinfo VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_users (crsmain_pk1, users_pk1, child_crsmain_pk1, data_src_pk1, role, row_status, available_ind, receive_email_ind, roster_ind, cartridge_ind, enrollment_date, last_access_date, intro, notes, pinfo)
  VALUES (p_crsmain_pk1, p_users_pk1, p_child_crsmain_pk1, p_data_src_pk1, p_role, p_row_status, p_available_ind, p_receive_email_ind, p_roster_ind, p_cartridge_ind, p_enrollment_date, p_last_access_date, p_intro, p_notes, p_pinfo);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE course_users_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_users WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS course_course;
CREATE TABLE course_course (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  crsmain_parent_pk1 INT,
  crsmain_pk1 INT,
  data_src_pk1 INT,
  row_status INT DEFAULT 0,
  KEY course_course_child (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_course_cr;
DROP PROCEDURE IF EXISTS course_course_rm;
DELIMITER //
CREATE PROCEDURE course_course_cr(IN p_crsmain_parent_pk1 INT, IN p_crsmain_pk1 INT, IN p_data_src_pk1 INT, IN p_row_status INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO course_course (crsmain_parent_pk1, crsmain_pk1, data_src_pk1, row_status)
  VALUES (p_crsmain_parent_pk1, p_crsmain_pk1, p_data_src_pk1, p_row_status);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE course_course_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_course WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS cartridge;
CREATE TABLE cartridge (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  cartridge_id VARCHAR(255),
  publisher_name VARCHAR(255),
  title VARCHAR(255),
  description LONGTEXT,
  secret VARCHAR(255),
  requesturl VARCHAR(255),
  serialno VARCHAR(255),
  type VARCHAR(50),
  instid BIGINT,
  orgid BIGINT,
  license_text LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS cartridge_cr;
DROP PROCEDURE IF EXISTS cartridge_rm;
DELIMITER //
CREATE PROCEDURE cartridge_cr(IN p_cartridge_id VARCHAR(255), IN p_publisher_name VARCHAR(255), IN p_title VARCHAR(255), IN p_description LONGTEXT, IN p_secret VARCHAR(255), IN p_requesturl VARCHAR(255), IN p_serialno VARCHAR(255), IN p_type VARCHAR(50), IN p_instid BIGINT, IN p_orgid BIGINT, IN p_license_text LONGTEXT, OUT p_pk1 INT)
BEGIN
  INSERT INTO cartridge (cartridge_id, publisher_name, title, description, secret, requesturl, serialno, type, instid, orgid, license_text)
  VALUES (p_cartridge_id, p_publisher_name, p_title, p_description, p_secret, p_requesturl, p_serialno, p_type, p_instid, p_orgid, p_license_text);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE cartridge_rm(IN p_p1 INT)
BEGIN
  DELETE FROM cartridge WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS buttonstyles;
CREATE TABLE buttonstyles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  bttnstyls_type VARCHAR(50),
  shape VARCHAR(50),
  textcolor VARCHAR(255),
  style VARCHAR(255),
  description VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS buttonstyles_cr;
DROP PROCEDURE IF EXISTS buttonstyles_rm;
DELIMITER //
CREATE PROCEDURE buttonstyles_cr(IN p_bttnstyls_type VARCHAR(50), IN p_shape VARCHAR(50), IN p_textcolor VARCHAR(255), IN p_style VARCHAR(255), IN p_description VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO buttonstyles (bttnstyls_type, shape, textcolor, style, description)
  VALUES (p_bttnstyls_type, p_shape, p_textcolor, p_style, p_description);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE buttonstyles_rm(IN p_p1 INT)
BEGIN
  DELETE FROM buttonstyles WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS classifications;
CREATE TABLE classifications (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  data_src_pk1 INT,
  title VARCHAR(255),
  batch_uid VARCHAR(255),
  row_status INT DEFAULT 0,
  parent_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS classifications_cr;
DROP PROCEDURE IF EXISTS classifications_rm;
DELIMITER //
CREATE PROCEDURE classifications_cr(IN p_data_src_pk1 INT, IN p_title VARCHAR(255), IN p_batch_uid VARCHAR(255), IN p_row_status INT, IN p_parent_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO classifications (data_src_pk1, title, batch_uid, row_status, parent_pk1)
  VALUES (p_data_src_pk1, p_title, p_batch_uid, p_row_status, p_parent_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE classifications_rm(IN p_p1 INT)
BEGIN
  DELETE FROM classifications WHERE pk1 = p_p1;
END //
DELIMITER ;

-- ===== tasks =====
DROP TABLE IF EXISTS tasks;
CREATE TABLE tasks (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  crsmain_pk1 INT,
  task_type VARCHAR(50),
  duedate DATETIME,
  priority VARCHAR(50),
  subject VARCHAR(255),
  description LONGTEXT,
  text_format_type CHAR(1),
  last_updater_pk1 INT,
  groups_pk1 INT,
  status VARCHAR(50),
  KEY tasks_course (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS tasks_cr;
DROP PROCEDURE IF EXISTS tasks_rm;
DELIMITER //
CREATE PROCEDURE tasks_rm(IN p_p1 INT)
BEGIN
  DELETE FROM tasks_users WHERE tasks_pk1 = p_p1;
  DELETE FROM tasks WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS tasks_users;
CREATE TABLE tasks_users (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tasks_pk1 INT,
  users_pk1 INT,
  status VARCHAR(50),
  priority VARCHAR(50),
  KEY tasks_users_task (tasks_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS tasks_users_cr;
DROP PROCEDURE IF EXISTS tasks_users_rm;
DELIMITER //
CREATE PROCEDURE tasks_users_rm(IN p_p1 INT)
BEGIN
  DELETE FROM tasks_users WHERE pk1 = p_p1;
END //
DELIMITER ;

-- ===== course and system roles, entitlements =====
DROP TABLE IF EXISTS course_roles;
CREATE TABLE course_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_role VARCHAR(255),
  name VARCHAR(255),
  org_name VARCHAR(255),
  description VARCHAR(255),
  removable_ind CHAR(1),
  course_org_ind VARCHAR(50),
  act_as_instructor_ind CHAR(1),
  UNIQUE KEY course_roles_role (course_role)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_roles_cr;
DROP PROCEDURE IF EXISTS course_roles_rm;
DELIMITER //
CREATE PROCEDURE course_roles_cr(IN p_course_role VARCHAR(255), IN p_name VARCHAR(255), IN p_org_name VARCHAR(255), IN p_description VARCHAR(255), IN p_removable_ind CHAR(1), IN p_course_org_ind VARCHAR(50), IN p_act_as_instructor_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_roles (course_role, name, org_name, description, removable_ind, course_org_ind, act_as_instructor_ind)
  VALUES (p_course_role, p_name, p_org_name, p_description, p_removable_ind, p_course_org_ind, p_act_as_instructor_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE course_roles_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_roles WHERE pk1 = p_p1;
END //
DELIMITER ;

-- The built-in course roles (CourseRole.Ident).
INSERT INTO course_roles (course_role, name, org_name, description, removable_ind, course_org_ind, act_as_instructor_ind) VALUES
  ('P', 'Instructor', 'Leader', 'Instructor', 'N', 'B', 'Y'),
  ('T', 'Teaching Assistant', 'Assistant', 'Teaching Assistant', 'N', 'B', 'N'),
  ('B', 'Course Builder', 'Organization Builder', 'Course Builder', 'N', 'B', 'N'),
  ('G', 'Grader', 'Grader', 'Grader', 'N', 'B', 'N'),
  ('S', 'Student', 'Participant', 'Student', 'N', 'B', 'N'),
  ('U', 'Guest', 'Guest', 'Guest', 'N', 'B', 'N');

DROP TABLE IF EXISTS course_roles_entitlement;
CREATE TABLE course_roles_entitlement (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_role VARCHAR(255),
  entitlement_uid VARCHAR(255),
  KEY course_roles_entitlement_role (course_role)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_roles_entitlement_cr;
DROP PROCEDURE IF EXISTS course_roles_entitlement_rm;
DELIMITER //
CREATE PROCEDURE course_roles_entitlement_cr(IN p_course_role VARCHAR(255), IN p_entitlement_uid VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_roles_entitlement (course_role, entitlement_uid)
  VALUES (p_course_role, p_entitlement_uid);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE course_roles_entitlement_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_roles_entitlement WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS system_roles;
CREATE TABLE system_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  system_role VARCHAR(255),
  name VARCHAR(255),
  description VARCHAR(255),
  removable_ind CHAR(1),
  UNIQUE KEY system_roles_role (system_role)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS system_roles_cr;
DROP PROCEDURE IF EXISTS system_roles_rm;
DELIMITER //
CREATE PROCEDURE system_roles_cr(IN p_system_role VARCHAR(255), IN p_name VARCHAR(255), IN p_description VARCHAR(255), IN p_removable_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO system_roles (system_role, name, description, removable_ind)
  VALUES (p_system_role, p_name, p_description, p_removable_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE system_roles_rm(IN p_p1 INT)
BEGIN
  DELETE FROM system_roles WHERE pk1 = p_p1;
END //
DELIMITER ;

-- The built-in system roles (SystemRole.Ident), which the admin lists and counts join.
INSERT INTO system_roles (system_role, name, description, removable_ind) VALUES
  ('A', 'AccountAdmin', 'AccountAdmin', 'N'), ('M', 'CardOfficeAdmin', 'CardOfficeAdmin', 'N'),
  ('C', 'CourseCreator', 'CourseCreator', 'N'), ('R', 'CourseSupport', 'CourseSupport', 'N'),
  ('E', 'ECommerceAdmin', 'ECommerceAdmin', 'N'), ('U', 'Guest', 'Guest', 'N'),
  ('X', 'Integration', 'Integration', 'N'), ('BB_LE_ADMIN', 'LmsIntegrationAdmin', 'LmsIntegrationAdmin', 'N'),
  ('O', 'Observer', 'Observer', 'N'), ('Y', 'Portal', 'Portal', 'N'), ('V', 'StoreAdmin', 'StoreAdmin', 'N'),
  ('Z', 'SystemAdmin', 'SystemAdmin', 'N'), ('H', 'SystemSupport', 'SystemSupport', 'N'), ('N', 'User', 'User', 'N');

DROP TABLE IF EXISTS system_roles_entitlement;
CREATE TABLE system_roles_entitlement (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  system_role VARCHAR(255),
  entitlement_uid VARCHAR(255),
  KEY system_roles_entitlement_role (system_role)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS system_roles_entitlement_cr;
DROP PROCEDURE IF EXISTS system_roles_entitlement_rm;
DELIMITER //
CREATE PROCEDURE system_roles_entitlement_cr(IN p_system_role VARCHAR(255), IN p_entitlement_uid VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO system_roles_entitlement (system_role, entitlement_uid)
  VALUES (p_system_role, p_entitlement_uid);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE system_roles_entitlement_rm(IN p_p1 INT)
BEGIN
  DELETE FROM system_roles_entitlement WHERE pk1 = p_p1;
END //
DELIMITER ;

DROP TABLE IF EXISTS entitlement;
CREATE TABLE entitlement (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  entitlement_uid VARCHAR(255),
  plugins_pk1 INT,
  entitlement_type VARCHAR(50),
  label VARCHAR(255),
  UNIQUE KEY entitlement_uid (entitlement_uid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS entitlement_cr;
DROP PROCEDURE IF EXISTS entitlement_rm;
DELIMITER //
CREATE PROCEDURE entitlement_cr(IN p_entitlement_uid VARCHAR(255), IN p_plugins_pk1 INT, IN p_entitlement_type VARCHAR(50), IN p_label VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO entitlement (entitlement_uid, plugins_pk1, entitlement_type, label)
  VALUES (p_entitlement_uid, p_plugins_pk1, p_entitlement_type, p_label);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE entitlement_rm(IN p_p1 INT)
BEGIN
  DELETE FROM entitlement WHERE pk1 = p_p1;
END //
DELIMITER ;

-- ===== user lifecycle events (SimpleDAO, plain inserts) =====
DROP TABLE IF EXISTS user_event_prop;
DROP TABLE IF EXISTS user_event;
CREATE TABLE user_event (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  users_pk1 INT,
  event_type CHAR(1),
  status CHAR(1),
  KEY user_event_status (status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_event_prop (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  user_event_pk1 INT,
  property VARCHAR(255),
  old_value VARCHAR(4000),
  new_value VARCHAR(4000),
  KEY user_event_prop_event (user_event_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== groups, group sets, members, tools, sign-up sheets =====
-- Columns as the @Table/@Column annotations of Group, GroupMembership, AvailableGroupTool and
-- GroupSignUpSheet name them. GroupMembershipDAO calls group_users_rm by pk1 and by groups_pk1.
DROP TABLE IF EXISTS groups;
CREATE TABLE groups (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  available_ind CHAR(1) DEFAULT 'Y',
  group_name VARCHAR(255),
  group_desc LONGTEXT,
  text_format_type CHAR(1),
  dtmodified DATETIME,
  set_pk1 INT,
  set_ind CHAR(1) DEFAULT 'N',
  self_enroll_ind CHAR(1) DEFAULT 'N',
  show_self_enroll_ind CHAR(1) DEFAULT 'N',
  signup_ind CHAR(1) DEFAULT 'N',
  customize_ind CHAR(1) DEFAULT 'N',
  enroll_limit INT,
  tab_pk1 INT,
  allow_edit_to_group_ind CHAR(1) DEFAULT 'N',
  KEY groups_course (crsmain_pk1),
  KEY groups_set (set_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_users;
CREATE TABLE group_users (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  groups_pk1 INT,
  course_users_pk1 INT,
  group_role VARCHAR(255),
  KEY group_users_group (groups_pk1),
  FOREIGN KEY (course_users_pk1) REFERENCES course_users (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_application;
CREATE TABLE group_application (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  groups_pk1 INT,
  application VARCHAR(255),
  KEY group_application_group (groups_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_signup_sheet;
CREATE TABLE group_signup_sheet (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  groups_pk1 INT,
  description LONGTEXT,
  desc_format_type CHAR(1),
  name VARCHAR(255),
  show_mem_ind CHAR(1) DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- groups_cr: GroupDAO inserts new groups (not sets) here, with_forum added last when the group
-- gets its discussion board: a GROUPS conference owner and its conference (communication procedures).
-- groups_rm: the group's tools, sign-up sheet and discussion board go with it.
DROP PROCEDURE IF EXISTS groups_cr;
DROP PROCEDURE IF EXISTS groups_rm;
DROP PROCEDURE IF EXISTS group_users_rm;
DELIMITER //
CREATE PROCEDURE groups_cr(IN p_crsmain_pk1 INT, IN p_available_ind CHAR(1), IN p_group_name VARCHAR(255), IN p_group_desc LONGTEXT, IN p_text_format_type CHAR(1), IN p_dtmodified DATETIME, IN p_set_pk1 INT, IN p_set_ind CHAR(1), IN p_self_enroll_ind CHAR(1), IN p_show_self_enroll_ind CHAR(1), IN p_signup_ind CHAR(1), IN p_customize_ind CHAR(1), IN p_enroll_limit INT, IN p_tab_pk1 INT, IN p_allow_edit_to_group_ind CHAR(1), IN p_with_forum CHAR(1), OUT p_pk1 INT)
BEGIN
  DECLARE v_owner INT;
  DECLARE v_conference INT;
  INSERT INTO groups (crsmain_pk1, available_ind, group_name, group_desc, text_format_type, dtmodified, set_pk1, set_ind, self_enroll_ind, show_self_enroll_ind, signup_ind, customize_ind, enroll_limit, tab_pk1, allow_edit_to_group_ind)
  VALUES (p_crsmain_pk1, p_available_ind, p_group_name, p_group_desc, p_text_format_type, COALESCE(p_dtmodified, NOW()), p_set_pk1, p_set_ind, p_self_enroll_ind, p_show_self_enroll_ind, p_signup_ind, p_customize_ind, p_enroll_limit, p_tab_pk1, p_allow_edit_to_group_ind);
  SET p_pk1 = LAST_INSERT_ID();
  IF p_with_forum = 'Y' THEN
    CALL conference_owner_cr('GROUPS', p_pk1, v_owner);
    CALL conference_main_cr(v_owner, 'Y', NULL, p_group_name, NULL, NULL, NULL, v_conference);
  END IF;
END //
CREATE PROCEDURE groups_rm(IN p_p1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_owner INT;
  DECLARE v_conference INT;
  DECLARE c_conferences CURSOR FOR
    SELECT cm.pk1, co.pk1 FROM conference_owner co JOIN conference_main cm ON cm.conference_owner_pk1 = co.pk1
    WHERE co.owner_table = 'GROUPS' AND co.owner_pk1 = p_p1;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  OPEN c_conferences;
  conferences: LOOP
    FETCH c_conferences INTO v_conference, v_owner;
    IF v_done = 1 THEN LEAVE conferences; END IF;
    CALL conference_main_rm(v_conference, NULL);
  END LOOP;
  CLOSE c_conferences;
  DELETE FROM conference_owner WHERE owner_table = 'GROUPS' AND owner_pk1 = p_p1;
  DELETE FROM group_application WHERE groups_pk1 = p_p1;
  DELETE FROM group_signup_sheet WHERE groups_pk1 = p_p1;
  DELETE FROM groups WHERE pk1 = p_p1;
END //
CREATE PROCEDURE group_users_rm(IN p_p1 INT, IN p_groups_pk1 INT)
BEGIN
  DELETE FROM group_users WHERE pk1 = p_p1 OR (p_p1 IS NULL AND groups_pk1 = p_groups_pk1);
END //
DELIMITER ;

-- Group roles (GroupRole: pk1, identifier), read by identifier (GroupRoleDAO, GroupMembership.getRole),
-- and their entitlements (EntitlementDbLoaderImpl, type groupRole: group_role_entitlement joined
-- to entitlement on entitlement_uid, by group_role). Nothing persists or deletes them: no procedures.
DROP TABLE IF EXISTS group_role;
CREATE TABLE group_role (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  identifier VARCHAR(255),
  UNIQUE KEY group_role_identifier (identifier)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_role_entitlement;
CREATE TABLE group_role_entitlement (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  group_role VARCHAR(255),
  entitlement_uid VARCHAR(255),
  KEY group_role_entitlement_role (group_role)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== enrolment requests: EnrollRequestDAO, plain insert =====
DROP TABLE IF EXISTS enroll_requests;
CREATE TABLE enroll_requests (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  crsmain_pk1 INT,
  KEY enroll_requests_course_user (crsmain_pk1, users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== course (gateway_*) and organization (community_*) categories, members, role links =====
-- Procedure parameters follow the order of the DbMaps, the key (OUT) last. The allowed_* table
-- functions are not here: the loaders call them as TABLE(allowed_*(?)), which MariaDB cannot run.
DROP TABLE IF EXISTS gateway_categories;
CREATE TABLE gateway_categories (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gatewaycat_pk1 INT,
  data_src_pk1 INT,
  batch_uid VARCHAR(255),
  title VARCHAR(255),
  description VARCHAR(1000),
  row_status INT DEFAULT 0,
  frontpage_ind CHAR(1) DEFAULT 'N',
  available_ind CHAR(1) DEFAULT 'Y',
  restrict_ind CHAR(1) DEFAULT 'N',
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gateway_course_categories;
CREATE TABLE gateway_course_categories (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gatewaycat_pk1 INT,
  crsmain_pk1 INT,
  data_src_pk1 INT,
  KEY gateway_course_categories_cat (gatewaycat_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gateway_categories_roles;
CREATE TABLE gateway_categories_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gateway_categories_pk1 INT,
  institution_roles_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS community_categories;
CREATE TABLE community_categories (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  batch_uid VARCHAR(255),
  title VARCHAR(255),
  row_status INT DEFAULT 0,
  frontpage_ind CHAR(1) DEFAULT 'N',
  available_ind CHAR(1) DEFAULT 'Y',
  data_src_pk1 INT,
  commcat_pk1 INT,
  description VARCHAR(1000),
  restrict_ind CHAR(1) DEFAULT 'N',
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS community_course_categories;
CREATE TABLE community_course_categories (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  commcat_pk1 INT,
  crsmain_pk1 INT,
  data_src_pk1 INT,
  KEY community_course_categories_cat (commcat_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS community_categories_roles;
CREATE TABLE community_categories_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  community_categories_pk1 INT,
  institution_roles_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The category trees (LoadPathQuery reads a category's ancestors from x_<table>): one row per
-- ancestor and descendant, with their distance; kept by the _cr and _rm procedures below.
DROP TABLE IF EXISTS x_gateway_categories;
CREATE TABLE x_gateway_categories (
  ancestor_pk1 INT NOT NULL,
  descendant_pk1 INT NOT NULL,
  distance INT NOT NULL,
  PRIMARY KEY (ancestor_pk1, descendant_pk1)
) ENGINE=InnoDB;

DROP TABLE IF EXISTS x_community_categories;
CREATE TABLE x_community_categories (
  ancestor_pk1 INT NOT NULL,
  descendant_pk1 INT NOT NULL,
  distance INT NOT NULL,
  PRIMARY KEY (ancestor_pk1, descendant_pk1)
) ENGINE=InnoDB;

DROP PROCEDURE IF EXISTS gateway_categories_cr;
DROP PROCEDURE IF EXISTS gateway_categories_rm;
DROP PROCEDURE IF EXISTS gateway_course_categories_cr;
DROP PROCEDURE IF EXISTS gateway_course_categories_rm;
DROP PROCEDURE IF EXISTS gateway_categories_roles_cr;
DROP PROCEDURE IF EXISTS gateway_categories_roles_rm;
DROP PROCEDURE IF EXISTS community_categories_cr;
DROP PROCEDURE IF EXISTS community_categories_rm;
DROP PROCEDURE IF EXISTS community_course_categories_cr;
DROP PROCEDURE IF EXISTS community_course_categories_rm;
DROP PROCEDURE IF EXISTS community_categories_roles_cr;
DROP PROCEDURE IF EXISTS community_categories_roles_rm;
DELIMITER //
CREATE PROCEDURE gateway_categories_cr(IN p_gatewaycat_pk1 INT, IN p_data_src_pk1 INT, IN p_batch_uid VARCHAR(255), IN p_title VARCHAR(255), IN p_description VARCHAR(1000), IN p_row_status INT, IN p_frontpage_ind CHAR(1), IN p_available_ind CHAR(1), IN p_restrict_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO gateway_categories (gatewaycat_pk1, data_src_pk1, batch_uid, title, description, row_status, frontpage_ind, available_ind, restrict_ind)
  VALUES (p_gatewaycat_pk1, p_data_src_pk1, p_batch_uid, p_title, p_description, COALESCE(p_row_status, 0), p_frontpage_ind, p_available_ind, p_restrict_ind);
  SET p_pk1 = LAST_INSERT_ID();
  IF p_gatewaycat_pk1 IS NOT NULL THEN
    INSERT INTO x_gateway_categories (ancestor_pk1, descendant_pk1, distance)
      SELECT x.ancestor_pk1, p_pk1, x.distance + 1 FROM x_gateway_categories x WHERE x.descendant_pk1 = p_gatewaycat_pk1
      UNION ALL SELECT p_gatewaycat_pk1, p_pk1, 1;
  END IF;
END //
CREATE PROCEDURE gateway_categories_rm(IN p_p1 INT)
BEGIN
  DELETE FROM gateway_course_categories WHERE gatewaycat_pk1 = p_p1;
  DELETE FROM gateway_categories_roles WHERE gateway_categories_pk1 = p_p1;
  DELETE FROM x_gateway_categories WHERE descendant_pk1 = p_p1 OR ancestor_pk1 = p_p1;
  DELETE FROM gateway_categories WHERE pk1 = p_p1;
END //
CREATE PROCEDURE gateway_course_categories_cr(IN p_gatewaycat_pk1 INT, IN p_crsmain_pk1 INT, IN p_data_src_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO gateway_course_categories (gatewaycat_pk1, crsmain_pk1, data_src_pk1) VALUES (p_gatewaycat_pk1, p_crsmain_pk1, p_data_src_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE gateway_course_categories_rm(IN p_p1 INT)
BEGIN
  DELETE FROM gateway_course_categories WHERE pk1 = p_p1;
END //
CREATE PROCEDURE gateway_categories_roles_cr(IN p_gateway_categories_pk1 INT, IN p_institution_roles_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO gateway_categories_roles (gateway_categories_pk1, institution_roles_pk1) VALUES (p_gateway_categories_pk1, p_institution_roles_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE gateway_categories_roles_rm(IN p_gateway_categories_pk1 INT, IN p_institution_roles_pk1 INT)
BEGIN
  DELETE FROM gateway_categories_roles WHERE gateway_categories_pk1 = p_gateway_categories_pk1 AND institution_roles_pk1 = p_institution_roles_pk1;
END //
CREATE PROCEDURE community_categories_cr(IN p_batch_uid VARCHAR(255), IN p_title VARCHAR(255), IN p_row_status INT, IN p_frontpage_ind CHAR(1), IN p_available_ind CHAR(1), IN p_data_src_pk1 INT, IN p_commcat_pk1 INT, IN p_description VARCHAR(1000), IN p_restrict_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO community_categories (batch_uid, title, row_status, frontpage_ind, available_ind, data_src_pk1, commcat_pk1, description, restrict_ind)
  VALUES (p_batch_uid, p_title, COALESCE(p_row_status, 0), p_frontpage_ind, p_available_ind, p_data_src_pk1, p_commcat_pk1, p_description, p_restrict_ind);
  SET p_pk1 = LAST_INSERT_ID();
  IF p_commcat_pk1 IS NOT NULL THEN
    INSERT INTO x_community_categories (ancestor_pk1, descendant_pk1, distance)
      SELECT x.ancestor_pk1, p_pk1, x.distance + 1 FROM x_community_categories x WHERE x.descendant_pk1 = p_commcat_pk1
      UNION ALL SELECT p_commcat_pk1, p_pk1, 1;
  END IF;
END //
CREATE PROCEDURE community_categories_rm(IN p_p1 INT)
BEGIN
  DELETE FROM community_course_categories WHERE commcat_pk1 = p_p1;
  DELETE FROM community_categories_roles WHERE community_categories_pk1 = p_p1;
  DELETE FROM x_community_categories WHERE descendant_pk1 = p_p1 OR ancestor_pk1 = p_p1;
  DELETE FROM community_categories WHERE pk1 = p_p1;
END //
CREATE PROCEDURE community_course_categories_cr(IN p_commcat_pk1 INT, IN p_crsmain_pk1 INT, IN p_data_src_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO community_course_categories (commcat_pk1, crsmain_pk1, data_src_pk1) VALUES (p_commcat_pk1, p_crsmain_pk1, p_data_src_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE community_course_categories_rm(IN p_p1 INT)
BEGIN
  DELETE FROM community_course_categories WHERE pk1 = p_p1;
END //
CREATE PROCEDURE community_categories_roles_cr(IN p_community_categories_pk1 INT, IN p_institution_roles_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO community_categories_roles (community_categories_pk1, institution_roles_pk1) VALUES (p_community_categories_pk1, p_institution_roles_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE community_categories_roles_rm(IN p_community_categories_pk1 INT, IN p_institution_roles_pk1 INT)
BEGIN
  DELETE FROM community_categories_roles WHERE community_categories_pk1 = p_community_categories_pk1 AND institution_roles_pk1 = p_institution_roles_pk1;
END //
-- A row moved under another parent takes its subtree along in x_gateway_categories:
-- the links to the old ancestors go, links to the new parent and its ancestors come.
DROP TRIGGER IF EXISTS gateway_categories_move //
CREATE TRIGGER gateway_categories_move AFTER UPDATE ON gateway_categories FOR EACH ROW
BEGIN
  IF NOT (OLD.gatewaycat_pk1 <=> NEW.gatewaycat_pk1) THEN
    DELETE FROM x_gateway_categories
      WHERE ancestor_pk1 IN (SELECT a.ancestor_pk1 FROM (SELECT ancestor_pk1 FROM x_gateway_categories WHERE descendant_pk1 = NEW.pk1) a)
        AND (descendant_pk1 = NEW.pk1 OR descendant_pk1 IN (SELECT d.descendant_pk1 FROM (SELECT descendant_pk1 FROM x_gateway_categories WHERE ancestor_pk1 = NEW.pk1) d));
    INSERT INTO x_gateway_categories (ancestor_pk1, descendant_pk1, distance)
      SELECT a.ancestor_pk1, s.descendant_pk1, a.distance + s.distance + 1
      FROM (SELECT NEW.gatewaycat_pk1 AS ancestor_pk1, 0 AS distance FROM DUAL WHERE NEW.gatewaycat_pk1 IS NOT NULL
            UNION ALL SELECT ancestor_pk1, distance FROM x_gateway_categories WHERE descendant_pk1 = NEW.gatewaycat_pk1) a
      CROSS JOIN (SELECT NEW.pk1 AS descendant_pk1, 0 AS distance
            UNION ALL SELECT descendant_pk1, distance FROM x_gateway_categories WHERE ancestor_pk1 = NEW.pk1) s;
  END IF;
END //
-- A row moved under another parent takes its subtree along in x_community_categories:
-- the links to the old ancestors go, links to the new parent and its ancestors come.
DROP TRIGGER IF EXISTS community_categories_move //
CREATE TRIGGER community_categories_move AFTER UPDATE ON community_categories FOR EACH ROW
BEGIN
  IF NOT (OLD.commcat_pk1 <=> NEW.commcat_pk1) THEN
    DELETE FROM x_community_categories
      WHERE ancestor_pk1 IN (SELECT a.ancestor_pk1 FROM (SELECT ancestor_pk1 FROM x_community_categories WHERE descendant_pk1 = NEW.pk1) a)
        AND (descendant_pk1 = NEW.pk1 OR descendant_pk1 IN (SELECT d.descendant_pk1 FROM (SELECT descendant_pk1 FROM x_community_categories WHERE ancestor_pk1 = NEW.pk1) d));
    INSERT INTO x_community_categories (ancestor_pk1, descendant_pk1, distance)
      SELECT a.ancestor_pk1, s.descendant_pk1, a.distance + s.distance + 1
      FROM (SELECT NEW.commcat_pk1 AS ancestor_pk1, 0 AS distance FROM DUAL WHERE NEW.commcat_pk1 IS NOT NULL
            UNION ALL SELECT ancestor_pk1, distance FROM x_community_categories WHERE descendant_pk1 = NEW.commcat_pk1) a
      CROSS JOIN (SELECT NEW.pk1 AS descendant_pk1, 0 AS distance
            UNION ALL SELECT descendant_pk1, distance FROM x_community_categories WHERE ancestor_pk1 = NEW.pk1) s;
  END IF;
END //
DELIMITER ;

-- ===== domains of delegated administration: DomainDbMap, the collection criteria of
-- courses, organizations, users, tabs and modules held as text (the collections: see the end).
DROP TABLE IF EXISTS domain;
CREATE TABLE domain (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  default_ind CHAR(1) DEFAULT 'N',
  name VARCHAR(255),
  batch_uid VARCHAR(255),
  description LONGTEXT,
  crs_include_crit VARCHAR(255),
  crs_check_availability_ind VARCHAR(255),
  crs_check_availability_val VARCHAR(255),
  crs_check_list_ind VARCHAR(255),
  crs_check_row_status_ind VARCHAR(255),
  crs_check_row_status_val VARCHAR(255),
  crs_check_data_source_ind VARCHAR(255),
  crs_check_enrollment_ind VARCHAR(255),
  crs_check_enrollment_val VARCHAR(255),
  crs_check_categories_ind VARCHAR(255),
  org_include_crit VARCHAR(255),
  org_check_availability_ind VARCHAR(255),
  org_check_availability_val VARCHAR(255),
  org_check_list_ind VARCHAR(255),
  org_check_row_status_ind VARCHAR(255),
  org_check_row_status_val VARCHAR(255),
  org_check_data_source_ind VARCHAR(255),
  org_check_enrollment_ind VARCHAR(255),
  org_check_enrollment_val VARCHAR(255),
  org_check_categories_ind VARCHAR(255),
  usr_include_crit VARCHAR(255),
  usr_check_availability_ind VARCHAR(255),
  usr_check_availability_val VARCHAR(255),
  usr_check_list_ind VARCHAR(255),
  usr_check_row_status_ind VARCHAR(255),
  usr_check_row_status_val VARCHAR(255),
  usr_check_data_source_ind VARCHAR(255),
  usr_check_privacy_ind VARCHAR(255),
  usr_check_privacy_val VARCHAR(255),
  usr_check_department_ind VARCHAR(255),
  usr_check_sys_role_ind VARCHAR(255),
  usr_check_inst_role_ind VARCHAR(255),
  tab_include_crit VARCHAR(255),
  tab_check_availability_ind VARCHAR(255),
  tab_check_availability_val VARCHAR(255),
  tab_check_list_ind VARCHAR(255),
  mod_include_crit VARCHAR(255),
  mod_check_availability_ind VARCHAR(255),
  mod_check_availability_val VARCHAR(255),
  mod_check_list_ind VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS domain_cr;
DROP PROCEDURE IF EXISTS domain_rm;
DELIMITER //
CREATE PROCEDURE domain_cr(IN p_name VARCHAR(255), IN p_batch_uid VARCHAR(255), IN p_description LONGTEXT, IN p_crs_include_crit VARCHAR(255), IN p_crs_check_availability_ind VARCHAR(255), IN p_crs_check_availability_val VARCHAR(255), IN p_crs_check_list_ind VARCHAR(255), IN p_crs_check_row_status_ind VARCHAR(255), IN p_crs_check_row_status_val VARCHAR(255), IN p_crs_check_data_source_ind VARCHAR(255), IN p_crs_check_enrollment_ind VARCHAR(255), IN p_crs_check_enrollment_val VARCHAR(255), IN p_crs_check_categories_ind VARCHAR(255), IN p_org_include_crit VARCHAR(255), IN p_org_check_availability_ind VARCHAR(255), IN p_org_check_availability_val VARCHAR(255), IN p_org_check_list_ind VARCHAR(255), IN p_org_check_row_status_ind VARCHAR(255), IN p_org_check_row_status_val VARCHAR(255), IN p_org_check_data_source_ind VARCHAR(255), IN p_org_check_enrollment_ind VARCHAR(255), IN p_org_check_enrollment_val VARCHAR(255), IN p_org_check_categories_ind VARCHAR(255), IN p_usr_include_crit VARCHAR(255), IN p_usr_check_availability_ind VARCHAR(255), IN p_usr_check_availability_val VARCHAR(255), IN p_usr_check_list_ind VARCHAR(255), IN p_usr_check_row_status_ind VARCHAR(255), IN p_usr_check_row_status_val VARCHAR(255), IN p_usr_check_data_source_ind VARCHAR(255), IN p_usr_check_privacy_ind VARCHAR(255), IN p_usr_check_privacy_val VARCHAR(255), IN p_usr_check_department_ind VARCHAR(255), IN p_usr_check_sys_role_ind VARCHAR(255), IN p_usr_check_inst_role_ind VARCHAR(255), IN p_tab_include_crit VARCHAR(255), IN p_tab_check_availability_ind VARCHAR(255), IN p_tab_check_availability_val VARCHAR(255), IN p_tab_check_list_ind VARCHAR(255), IN p_mod_include_crit VARCHAR(255), IN p_mod_check_availability_ind VARCHAR(255), IN p_mod_check_availability_val VARCHAR(255), IN p_mod_check_list_ind VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO domain (name, batch_uid, description, crs_include_crit, crs_check_availability_ind, crs_check_availability_val, crs_check_list_ind, crs_check_row_status_ind, crs_check_row_status_val, crs_check_data_source_ind, crs_check_enrollment_ind, crs_check_enrollment_val, crs_check_categories_ind, org_include_crit, org_check_availability_ind, org_check_availability_val, org_check_list_ind, org_check_row_status_ind, org_check_row_status_val, org_check_data_source_ind, org_check_enrollment_ind, org_check_enrollment_val, org_check_categories_ind, usr_include_crit, usr_check_availability_ind, usr_check_availability_val, usr_check_list_ind, usr_check_row_status_ind, usr_check_row_status_val, usr_check_data_source_ind, usr_check_privacy_ind, usr_check_privacy_val, usr_check_department_ind, usr_check_sys_role_ind, usr_check_inst_role_ind, tab_include_crit, tab_check_availability_ind, tab_check_availability_val, tab_check_list_ind, mod_include_crit, mod_check_availability_ind, mod_check_availability_val, mod_check_list_ind)
  VALUES (p_name, p_batch_uid, p_description, p_crs_include_crit, p_crs_check_availability_ind, p_crs_check_availability_val, p_crs_check_list_ind, p_crs_check_row_status_ind, p_crs_check_row_status_val, p_crs_check_data_source_ind, p_crs_check_enrollment_ind, p_crs_check_enrollment_val, p_crs_check_categories_ind, p_org_include_crit, p_org_check_availability_ind, p_org_check_availability_val, p_org_check_list_ind, p_org_check_row_status_ind, p_org_check_row_status_val, p_org_check_data_source_ind, p_org_check_enrollment_ind, p_org_check_enrollment_val, p_org_check_categories_ind, p_usr_include_crit, p_usr_check_availability_ind, p_usr_check_availability_val, p_usr_check_list_ind, p_usr_check_row_status_ind, p_usr_check_row_status_val, p_usr_check_data_source_ind, p_usr_check_privacy_ind, p_usr_check_privacy_val, p_usr_check_department_ind, p_usr_check_sys_role_ind, p_usr_check_inst_role_ind, p_tab_include_crit, p_tab_check_availability_ind, p_tab_check_availability_val, p_tab_check_list_ind, p_mod_include_crit, p_mod_check_availability_ind, p_mod_check_availability_val, p_mod_check_list_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE domain_rm(IN p_p1 INT)
BEGIN
  DELETE FROM domain WHERE pk1 = p_p1;
END //
DELIMITER ;

-- User maps (the outside systems a user is mapped to) and the users' mappings, saved through
-- UserMapDAO and UserMappingDAO (plain SQL inserts).
DROP TABLE IF EXISTS user_mapping;
DROP TABLE IF EXISTS user_map;
CREATE TABLE user_map (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  auto_update_ind CHAR(1) DEFAULT 'N',
  mapping_support VARCHAR(255)
) ENGINE=InnoDB;
CREATE TABLE user_mapping (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT NOT NULL,
  user_map_pk1 INT NOT NULL,
  mapping_key VARCHAR(255),
  mapping_state VARCHAR(64),
  synch_status VARCHAR(64)
) ENGINE=InnoDB;

-- Delegated administration: the system roles a user holds in a domain (DomainAdminDbMap), written by
-- DomainManager.saveDomainAdminView, which the admin user manager calls with the user's secondary
-- system roles in the default domain (DomainManager.getDefaultDomain: the one row flagged default).
DROP TABLE IF EXISTS domain_admin;
CREATE TABLE domain_admin (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  user_pk1 INT NOT NULL,
  system_role VARCHAR(50),
  domain_pk1 INT NOT NULL,
  KEY domain_admin_user (user_pk1, domain_pk1)
) ENGINE=InnoDB;

DELETE FROM domain WHERE default_ind = 'Y';
-- (its collection checks all off: the flags 'N', the row status values 0)
INSERT INTO domain (default_ind, name, batch_uid, crs_check_availability_ind, crs_check_availability_val, crs_check_list_ind, crs_check_row_status_ind, crs_check_data_source_ind, org_check_availability_ind, org_check_availability_val, org_check_list_ind, org_check_row_status_ind, org_check_data_source_ind, usr_check_availability_ind, usr_check_availability_val, usr_check_list_ind, usr_check_row_status_ind, usr_check_data_source_ind, crs_check_enrollment_ind, crs_check_categories_ind, org_check_enrollment_ind, org_check_categories_ind, usr_check_privacy_ind, usr_check_privacy_val, usr_check_department_ind, usr_check_sys_role_ind, usr_check_inst_role_ind, tab_check_availability_ind, tab_check_availability_val, tab_check_list_ind, mod_check_availability_ind, mod_check_availability_val, mod_check_list_ind, crs_check_row_status_val, org_check_row_status_val, usr_check_row_status_val)
  VALUES ('Y', 'Default', 'default_domain', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', '0', '0', '0');

DELIMITER //
DROP PROCEDURE IF EXISTS domain_admin_cr //
CREATE PROCEDURE domain_admin_cr(IN p_user_pk1 INT, IN p_system_role VARCHAR(50), IN p_domain_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO domain_admin (user_pk1, system_role, domain_pk1) VALUES (p_user_pk1, p_system_role, p_domain_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
-- all roles of the user in the domain (DeleteProcedureQuery with userId, domainId)
DROP PROCEDURE IF EXISTS domain_admin_rm //
CREATE PROCEDURE domain_admin_rm(IN p_user_pk1 INT, IN p_domain_pk1 INT)
BEGIN
  DELETE FROM domain_admin WHERE user_pk1 = p_user_pk1 AND domain_pk1 = p_domain_pk1;
END //
DELIMITER ;

-- ===== domain collections. The objects an admin names for a domain (DomainCollection and
-- its subclasses: domain_<type>_cr/_rm), and what pop_domain_<type>_coll(domain_pk1) (run by
-- Domain.calculateCollections, from DomainCollectionTask) calculates from them and the domain's
-- criteria columns: include_crit 'A' takes every object, 'C' those that pass each check turned on
-- ('Y'), any other value none. The domain_*_vw views and user_domain_vw give the calculated
-- collections and the domain admins to the searches and loaders. Users have no department list to
-- check against, so usr_check_department_ind is not applied.
DROP VIEW IF EXISTS domain_course_vw;
DROP VIEW IF EXISTS domain_organization_vw;
DROP VIEW IF EXISTS domain_user_vw;
DROP VIEW IF EXISTS domain_tab_vw;
DROP VIEW IF EXISTS domain_module_vw;
DROP VIEW IF EXISTS user_domain_vw;
DROP TABLE IF EXISTS domain_data_source;
DROP TABLE IF EXISTS domain_course;
DROP TABLE IF EXISTS domain_organization;
DROP TABLE IF EXISTS domain_course_categories;
DROP TABLE IF EXISTS domain_org_categories;
DROP TABLE IF EXISTS domain_user;
DROP TABLE IF EXISTS domain_system_role;
DROP TABLE IF EXISTS domain_institution_role;
DROP TABLE IF EXISTS domain_tab;
DROP TABLE IF EXISTS domain_module;
DROP TABLE IF EXISTS domain_course_coll;
DROP TABLE IF EXISTS domain_organization_coll;
DROP TABLE IF EXISTS domain_user_coll;
DROP TABLE IF EXISTS domain_tab_coll;
DROP TABLE IF EXISTS domain_module_coll;
-- collection_type: DomainCollection.Type ('U' user, 'C' course, 'O' organization, ...)
CREATE TABLE domain_data_source (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, data_source_batch_uid VARCHAR(255), collection_type CHAR(1), KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_course (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, course_main_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_organization (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, course_main_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_course_categories (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, gateway_categories_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_org_categories (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, community_categories_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_user (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, user_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_system_role (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, system_role VARCHAR(50) NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_institution_role (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, institution_role_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_tab (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, tab_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_module (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, module_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_course_coll (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, course_main_pk1 INT NOT NULL, KEY (domain_pk1), KEY (course_main_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_organization_coll (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, course_main_pk1 INT NOT NULL, KEY (domain_pk1), KEY (course_main_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_user_coll (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, user_pk1 INT NOT NULL, KEY (domain_pk1), KEY (user_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_tab_coll (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, tab_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE TABLE domain_module_coll (pk1 INT AUTO_INCREMENT PRIMARY KEY, domain_pk1 INT NOT NULL, module_pk1 INT NOT NULL, KEY (domain_pk1)) ENGINE=InnoDB;
CREATE VIEW domain_course_vw AS SELECT domain_pk1, course_main_pk1 FROM domain_course_coll;
CREATE VIEW domain_organization_vw AS SELECT domain_pk1, course_main_pk1 FROM domain_organization_coll;
CREATE VIEW domain_user_vw AS SELECT domain_pk1, user_pk1 FROM domain_user_coll;
CREATE VIEW domain_tab_vw AS SELECT domain_pk1, tab_pk1 FROM domain_tab_coll;
CREATE VIEW domain_module_vw AS SELECT domain_pk1, module_pk1 FROM domain_module_coll;
CREATE VIEW user_domain_vw AS SELECT user_pk1, domain_pk1, system_role FROM domain_admin;

DELIMITER //
DROP PROCEDURE IF EXISTS domain_data_source_cr //
CREATE PROCEDURE domain_data_source_cr(IN p_domain_pk1 INT, IN p_data_source_batch_uid VARCHAR(255), IN p_collection_type CHAR(1))
BEGIN
  INSERT INTO domain_data_source (domain_pk1, data_source_batch_uid, collection_type) VALUES (p_domain_pk1, p_data_source_batch_uid, p_collection_type);
END //
DROP PROCEDURE IF EXISTS domain_data_source_rm //
CREATE PROCEDURE domain_data_source_rm(IN p_domain_pk1 INT, IN p_data_source_batch_uid VARCHAR(255), IN p_collection_type CHAR(1))
BEGIN
  DELETE FROM domain_data_source WHERE domain_pk1 = p_domain_pk1 AND data_source_batch_uid = p_data_source_batch_uid AND collection_type = p_collection_type;
END //
DROP PROCEDURE IF EXISTS domain_course_cr //
CREATE PROCEDURE domain_course_cr(IN p_domain_pk1 INT, IN p_course_id VARCHAR(255))
BEGIN
  INSERT INTO domain_course (domain_pk1, course_main_pk1) SELECT p_domain_pk1, pk1 FROM course_main WHERE course_id = p_course_id;
END //
DROP PROCEDURE IF EXISTS domain_course_rm //
CREATE PROCEDURE domain_course_rm(IN p_domain_pk1 INT, IN p_course_id VARCHAR(255))
BEGIN
  DELETE FROM domain_course WHERE domain_pk1 = p_domain_pk1 AND course_main_pk1 IN (SELECT pk1 FROM course_main WHERE course_id = p_course_id);
END //
DROP PROCEDURE IF EXISTS domain_organization_cr //
CREATE PROCEDURE domain_organization_cr(IN p_domain_pk1 INT, IN p_course_id VARCHAR(255))
BEGIN
  INSERT INTO domain_organization (domain_pk1, course_main_pk1) SELECT p_domain_pk1, pk1 FROM course_main WHERE course_id = p_course_id;
END //
DROP PROCEDURE IF EXISTS domain_organization_rm //
CREATE PROCEDURE domain_organization_rm(IN p_domain_pk1 INT, IN p_course_id VARCHAR(255))
BEGIN
  DELETE FROM domain_organization WHERE domain_pk1 = p_domain_pk1 AND course_main_pk1 IN (SELECT pk1 FROM course_main WHERE course_id = p_course_id);
END //
DROP PROCEDURE IF EXISTS domain_course_categories_cr //
CREATE PROCEDURE domain_course_categories_cr(IN p_domain_pk1 INT, IN p_gateway_categories_pk1 INT)
BEGIN
  INSERT INTO domain_course_categories (domain_pk1, gateway_categories_pk1) VALUES (p_domain_pk1, p_gateway_categories_pk1);
END //
DROP PROCEDURE IF EXISTS domain_course_categories_rm //
CREATE PROCEDURE domain_course_categories_rm(IN p_domain_pk1 INT, IN p_gateway_categories_pk1 INT)
BEGIN
  DELETE FROM domain_course_categories WHERE domain_pk1 = p_domain_pk1 AND gateway_categories_pk1 = p_gateway_categories_pk1;
END //
DROP PROCEDURE IF EXISTS domain_org_categories_cr //
CREATE PROCEDURE domain_org_categories_cr(IN p_domain_pk1 INT, IN p_community_categories_pk1 INT)
BEGIN
  INSERT INTO domain_org_categories (domain_pk1, community_categories_pk1) VALUES (p_domain_pk1, p_community_categories_pk1);
END //
DROP PROCEDURE IF EXISTS domain_org_categories_rm //
CREATE PROCEDURE domain_org_categories_rm(IN p_domain_pk1 INT, IN p_community_categories_pk1 INT)
BEGIN
  DELETE FROM domain_org_categories WHERE domain_pk1 = p_domain_pk1 AND community_categories_pk1 = p_community_categories_pk1;
END //
DROP PROCEDURE IF EXISTS domain_user_cr //
CREATE PROCEDURE domain_user_cr(IN p_domain_pk1 INT, IN p_user_id VARCHAR(255))
BEGIN
  INSERT INTO domain_user (domain_pk1, user_pk1) SELECT p_domain_pk1, pk1 FROM users WHERE user_id = p_user_id;
END //
DROP PROCEDURE IF EXISTS domain_user_rm //
CREATE PROCEDURE domain_user_rm(IN p_domain_pk1 INT, IN p_user_id VARCHAR(255))
BEGIN
  DELETE FROM domain_user WHERE domain_pk1 = p_domain_pk1 AND user_pk1 IN (SELECT pk1 FROM users WHERE user_id = p_user_id);
END //
DROP PROCEDURE IF EXISTS domain_system_role_cr //
CREATE PROCEDURE domain_system_role_cr(IN p_domain_pk1 INT, IN p_system_role VARCHAR(50))
BEGIN
  INSERT INTO domain_system_role (domain_pk1, system_role) VALUES (p_domain_pk1, p_system_role);
END //
DROP PROCEDURE IF EXISTS domain_system_role_rm //
CREATE PROCEDURE domain_system_role_rm(IN p_domain_pk1 INT, IN p_system_role VARCHAR(50))
BEGIN
  DELETE FROM domain_system_role WHERE domain_pk1 = p_domain_pk1 AND system_role = p_system_role;
END //
DROP PROCEDURE IF EXISTS domain_institution_role_cr //
CREATE PROCEDURE domain_institution_role_cr(IN p_domain_pk1 INT, IN p_institution_role_pk1 INT)
BEGIN
  INSERT INTO domain_institution_role (domain_pk1, institution_role_pk1) VALUES (p_domain_pk1, p_institution_role_pk1);
END //
DROP PROCEDURE IF EXISTS domain_institution_role_rm //
CREATE PROCEDURE domain_institution_role_rm(IN p_domain_pk1 INT, IN p_institution_role_pk1 INT)
BEGIN
  DELETE FROM domain_institution_role WHERE domain_pk1 = p_domain_pk1 AND institution_role_pk1 = p_institution_role_pk1;
END //
DROP PROCEDURE IF EXISTS domain_tab_cr //
CREATE PROCEDURE domain_tab_cr(IN p_domain_pk1 INT, IN p_tab_pk1 INT)
BEGIN
  INSERT INTO domain_tab (domain_pk1, tab_pk1) VALUES (p_domain_pk1, p_tab_pk1);
END //
DROP PROCEDURE IF EXISTS domain_tab_rm //
CREATE PROCEDURE domain_tab_rm(IN p_domain_pk1 INT, IN p_tab_pk1 INT)
BEGIN
  DELETE FROM domain_tab WHERE domain_pk1 = p_domain_pk1 AND tab_pk1 = p_tab_pk1;
END //
DROP PROCEDURE IF EXISTS domain_module_cr //
CREATE PROCEDURE domain_module_cr(IN p_domain_pk1 INT, IN p_module_pk1 INT)
BEGIN
  INSERT INTO domain_module (domain_pk1, module_pk1) VALUES (p_domain_pk1, p_module_pk1);
END //

DROP PROCEDURE IF EXISTS pop_domain_course_coll //
CREATE PROCEDURE pop_domain_course_coll(IN p_domain_pk1 INT)
BEGIN
  DECLARE v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_en, v_en_val, v_cat VARCHAR(255);
  SELECT crs_include_crit, COALESCE(crs_check_availability_ind, 'N'), crs_check_availability_val, COALESCE(crs_check_list_ind, 'N'), COALESCE(crs_check_row_status_ind, 'N'), crs_check_row_status_val, COALESCE(crs_check_data_source_ind, 'N'), COALESCE(crs_check_enrollment_ind, 'N'), crs_check_enrollment_val, COALESCE(crs_check_categories_ind, 'N')
    INTO v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_en, v_en_val, v_cat FROM domain WHERE pk1 = p_domain_pk1;
  DELETE FROM domain_course_coll WHERE domain_pk1 = p_domain_pk1;
  INSERT INTO domain_course_coll (domain_pk1, course_main_pk1)
    SELECT p_domain_pk1, c.pk1 FROM course_main c
    WHERE c.service_level <> 'C' AND (v_crit = 'A' OR (v_crit = 'C'
      AND (v_av <> 'Y' OR c.available_ind = v_av_val)
      AND (v_list <> 'Y' OR c.pk1 IN (SELECT course_main_pk1 FROM domain_course WHERE domain_pk1 = p_domain_pk1))
      AND (v_rs <> 'Y' OR c.row_status = v_rs_val)
      AND (v_ds <> 'Y' OR c.data_src_pk1 IN (SELECT ds.pk1 FROM data_source ds, domain_data_source dds WHERE dds.domain_pk1 = p_domain_pk1 AND dds.collection_type = 'C' AND ds.batch_uid = dds.data_source_batch_uid))
      AND (v_en <> 'Y' OR c.enroll_option = v_en_val)
      AND (v_cat <> 'Y' OR c.pk1 IN (SELECT gcc.crsmain_pk1 FROM gateway_course_categories gcc, domain_course_categories dcc WHERE dcc.domain_pk1 = p_domain_pk1 AND gcc.gatewaycat_pk1 = dcc.gateway_categories_pk1))));
END //
DROP PROCEDURE IF EXISTS pop_domain_organization_coll //
CREATE PROCEDURE pop_domain_organization_coll(IN p_domain_pk1 INT)
BEGIN
  DECLARE v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_en, v_en_val, v_cat VARCHAR(255);
  SELECT org_include_crit, COALESCE(org_check_availability_ind, 'N'), org_check_availability_val, COALESCE(org_check_list_ind, 'N'), COALESCE(org_check_row_status_ind, 'N'), org_check_row_status_val, COALESCE(org_check_data_source_ind, 'N'), COALESCE(org_check_enrollment_ind, 'N'), org_check_enrollment_val, COALESCE(org_check_categories_ind, 'N')
    INTO v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_en, v_en_val, v_cat FROM domain WHERE pk1 = p_domain_pk1;
  DELETE FROM domain_organization_coll WHERE domain_pk1 = p_domain_pk1;
  INSERT INTO domain_organization_coll (domain_pk1, course_main_pk1)
    SELECT p_domain_pk1, c.pk1 FROM course_main c
    WHERE c.service_level = 'C' AND (v_crit = 'A' OR (v_crit = 'C'
      AND (v_av <> 'Y' OR c.available_ind = v_av_val)
      AND (v_list <> 'Y' OR c.pk1 IN (SELECT course_main_pk1 FROM domain_organization WHERE domain_pk1 = p_domain_pk1))
      AND (v_rs <> 'Y' OR c.row_status = v_rs_val)
      AND (v_ds <> 'Y' OR c.data_src_pk1 IN (SELECT ds.pk1 FROM data_source ds, domain_data_source dds WHERE dds.domain_pk1 = p_domain_pk1 AND dds.collection_type = 'O' AND ds.batch_uid = dds.data_source_batch_uid))
      AND (v_en <> 'Y' OR c.enroll_option = v_en_val)
      AND (v_cat <> 'Y' OR c.pk1 IN (SELECT ccc.crsmain_pk1 FROM community_course_categories ccc, domain_org_categories doc WHERE doc.domain_pk1 = p_domain_pk1 AND ccc.commcat_pk1 = doc.community_categories_pk1))));
END //
-- the privacy value is compared with users.public_ind (User.IsInfoPublic)
DROP PROCEDURE IF EXISTS pop_domain_user_coll //
CREATE PROCEDURE pop_domain_user_coll(IN p_domain_pk1 INT)
BEGIN
  DECLARE v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_pr, v_pr_val, v_sr, v_ir VARCHAR(255);
  SELECT usr_include_crit, COALESCE(usr_check_availability_ind, 'N'), usr_check_availability_val, COALESCE(usr_check_list_ind, 'N'), COALESCE(usr_check_row_status_ind, 'N'), usr_check_row_status_val, COALESCE(usr_check_data_source_ind, 'N'), COALESCE(usr_check_privacy_ind, 'N'), usr_check_privacy_val, COALESCE(usr_check_sys_role_ind, 'N'), COALESCE(usr_check_inst_role_ind, 'N')
    INTO v_crit, v_av, v_av_val, v_list, v_rs, v_rs_val, v_ds, v_pr, v_pr_val, v_sr, v_ir FROM domain WHERE pk1 = p_domain_pk1;
  DELETE FROM domain_user_coll WHERE domain_pk1 = p_domain_pk1;
  INSERT INTO domain_user_coll (domain_pk1, user_pk1)
    SELECT p_domain_pk1, u.pk1 FROM users u
    WHERE v_crit = 'A' OR (v_crit = 'C'
      AND (v_av <> 'Y' OR u.available_ind = v_av_val)
      AND (v_list <> 'Y' OR u.pk1 IN (SELECT user_pk1 FROM domain_user WHERE domain_pk1 = p_domain_pk1))
      AND (v_rs <> 'Y' OR u.row_status = v_rs_val)
      AND (v_ds <> 'Y' OR u.data_src_pk1 IN (SELECT ds.pk1 FROM data_source ds, domain_data_source dds WHERE dds.domain_pk1 = p_domain_pk1 AND dds.collection_type = 'U' AND ds.batch_uid = dds.data_source_batch_uid))
      AND (v_pr <> 'Y' OR u.public_ind = v_pr_val)
      AND (v_sr <> 'Y' OR u.system_role IN (SELECT system_role FROM domain_system_role WHERE domain_pk1 = p_domain_pk1))
      AND (v_ir <> 'Y' OR u.institution_roles_pk1 IN (SELECT institution_role_pk1 FROM domain_institution_role WHERE domain_pk1 = p_domain_pk1)));
END //
DROP PROCEDURE IF EXISTS pop_domain_tab_coll //
CREATE PROCEDURE pop_domain_tab_coll(IN p_domain_pk1 INT)
BEGIN
  DECLARE v_crit, v_av, v_av_val, v_list VARCHAR(255);
  SELECT tab_include_crit, COALESCE(tab_check_availability_ind, 'N'), tab_check_availability_val, COALESCE(tab_check_list_ind, 'N')
    INTO v_crit, v_av, v_av_val, v_list FROM domain WHERE pk1 = p_domain_pk1;
  DELETE FROM domain_tab_coll WHERE domain_pk1 = p_domain_pk1;
  INSERT INTO domain_tab_coll (domain_pk1, tab_pk1)
    SELECT p_domain_pk1, t.pk1 FROM tab t
    WHERE v_crit = 'A' OR (v_crit = 'C'
      AND (v_av <> 'Y' OR t.enabled_ind = v_av_val)
      AND (v_list <> 'Y' OR t.pk1 IN (SELECT tab_pk1 FROM domain_tab WHERE domain_pk1 = p_domain_pk1)));
END //
DROP PROCEDURE IF EXISTS pop_domain_module_coll //
CREATE PROCEDURE pop_domain_module_coll(IN p_domain_pk1 INT)
BEGIN
  DECLARE v_crit, v_av, v_av_val, v_list VARCHAR(255);
  SELECT mod_include_crit, COALESCE(mod_check_availability_ind, 'N'), mod_check_availability_val, COALESCE(mod_check_list_ind, 'N')
    INTO v_crit, v_av, v_av_val, v_list FROM domain WHERE pk1 = p_domain_pk1;
  DELETE FROM domain_module_coll WHERE domain_pk1 = p_domain_pk1;
  INSERT INTO domain_module_coll (domain_pk1, module_pk1)
    SELECT p_domain_pk1, m.pk1 FROM module m
    WHERE v_crit = 'A' OR (v_crit = 'C'
      AND (v_av <> 'Y' OR m.enabled_ind = v_av_val)
      AND (v_list <> 'Y' OR m.pk1 IN (SELECT module_pk1 FROM domain_module WHERE domain_pk1 = p_domain_pk1)));
END //
DELIMITER ;

SET FOREIGN_KEY_CHECKS = 1;

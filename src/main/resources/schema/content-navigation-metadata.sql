-- Content, navigation, metadata: the tables with the columns the DbMaps name, the
-- <table>_cr / <table>_rm procedures the persisters call (the mapped inputs, then the OUT key),
-- the named procedures, and the function content_is_available. MariaDB; re-runnable.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.
-- Where the code calls one procedure with different parameter sets (files_cr by the content-file,
-- attempt-file and uploaded-file maps; tab_rm by key or by handle; course_toc_rm,
-- course_navigation_item_rm and course_user_uploads_rm by key or by course), the procedure
-- declares them all and acts on the ones given.
-- prtfl_comment (portfolio-deployment-forms-lists.sql) names user_comment by a foreign key, so a
-- re-run drops it while it is named: no key checks while this file loads.
SET FOREIGN_KEY_CHECKS = 0;

DROP TABLE IF EXISTS avl_rule;
DROP TABLE IF EXISTS avl_acl_group;
DROP TABLE IF EXISTS avl_acl_portal_role;
DROP TABLE IF EXISTS avl_crit;
DROP TABLE IF EXISTS avl_acl_user;
DROP TABLE IF EXISTS staffinformation;
DROP TABLE IF EXISTS files;
DROP TABLE IF EXISTS entity_contents_files;
DROP TABLE IF EXISTS course_contents_files;
DROP TABLE IF EXISTS group_uploads;
DROP TABLE IF EXISTS link;
DROP TABLE IF EXISTS course_user_uploads;
DROP TABLE IF EXISTS design_template_item;
DROP TABLE IF EXISTS navigation_item;
DROP TABLE IF EXISTS application_label;
DROP TABLE IF EXISTS course_navigation_item;
DROP TABLE IF EXISTS tab;
DROP TABLE IF EXISTS application;
DROP TABLE IF EXISTS tab_institution_roles;
DROP TABLE IF EXISTS course_application;
DROP TABLE IF EXISTS course_content_handlers;
DROP TABLE IF EXISTS course_toc;
DROP TABLE IF EXISTS palette_item;
DROP TABLE IF EXISTS attribute_definition;
DROP TABLE IF EXISTS enum_attribute_value;
DROP TABLE IF EXISTS cntnt;
DROP TABLE IF EXISTS cntnt_comment;
DROP TABLE IF EXISTS cntnt_file;
DROP TABLE IF EXISTS user_comment;
DROP TABLE IF EXISTS attribute_list_col_set;
DROP TABLE IF EXISTS tab_group;
DROP TABLE IF EXISTS tab_tab_group;
DROP TABLE IF EXISTS tab_group_inst_roles;
DROP TABLE IF EXISTS cartridge_download;
DROP TABLE IF EXISTS course_content_group;
DROP TABLE IF EXISTS course_contents_reviewed;
DROP TABLE IF EXISTS design_template;
DROP TABLE IF EXISTS course_contents;
DROP TABLE IF EXISTS attribute_list_perm_column;
DROP TABLE IF EXISTS x_course_contents;
DROP TABLE IF EXISTS x_staffinformation;
DROP TABLE IF EXISTS tmp_ccc_key_mappings;
DROP TABLE IF EXISTS enum_attribute_type;

CREATE TABLE avl_rule (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  course_contents_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE avl_acl_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  avl_crit_pk1 INT,
  groups_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE avl_acl_portal_role (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  avl_crit_pk1 INT,
  institution_roles_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE avl_crit (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  start_date DATETIME,
  end_date DATETIME,
  max_score DOUBLE,
  min_score DOUBLE,
  avl_rule_pk1 INT,
  reviewed_content_pk1 INT,
  gradebook_main_pk1 INT,
  crit_type VARCHAR(64),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE avl_acl_user (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  avl_crit_pk1 INT,
  users_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE staffinformation (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME,
  crsmain_pk1 INT,
  parent_pk1 INT,
  available_ind CHAR(1),
  folder_ind CHAR(1),
  position INT,
  font_color VARCHAR(255),
  title VARCHAR(255),
  phone VARCHAR(255),
  sirtitle VARCHAR(255),
  first_name VARCHAR(255),
  last_name VARCHAR(255),
  email VARCHAR(255),
  office_hours VARCHAR(2000),
  office_address VARCHAR(2000),
  image VARCHAR(1000),
  homepage_url VARCHAR(2000),
  biography LONGTEXT,
  text_format_type CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE files (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME,
  recycled CHAR(1),
  file_size BIGINT,
  file_name VARCHAR(255),
  link_name VARCHAR(255),
  file_action VARCHAR(64),
  storage_type VARCHAR(64),
  parent_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE entity_contents_files (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  entity_data_pk1 INT,
  entity_data_type VARCHAR(255),
  files_pk1 INT,
  link_type VARCHAR(255),
  xythos_id VARCHAR(255),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_contents_files (
  files_pk1 INT,
  course_contents_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE group_uploads (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME,
  groups_pk1 INT,
  course_users_pk1 INT,
  upload_date DATETIME,
  files_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE link (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  available_ind CHAR(1),
  announcements_pk1 INT,
  course_toc_pk1 INT,
  course_contents_pk1 INT,
  link_source_table VARCHAR(64),
  link_source_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_user_uploads (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME,
  course_users_pk1 INT,
  upload_date DATETIME,
  files_pk1 INT,
  comments LONGTEXT,
  status_ind VARCHAR(64),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE design_template_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  label VARCHAR(255),
  href VARCHAR(2000),
  template_uid VARCHAR(255),
  relabel_ind CHAR(1),
  target_type VARCHAR(64),
  position INT,
  launch_ind CHAR(1),
  enabled_ind CHAR(1),
  allow_observer_ind CHAR(1),
  internal_handle VARCHAR(255),
  allow_guest_ind CHAR(1),
  cnthndlr_handle VARCHAR(255),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE navigation_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  application VARCHAR(255),
  description VARCHAR(2000),
  entitlement_uid VARCHAR(255),
  family VARCHAR(255),
  href VARCHAR(2000),
  internal_handle VARCHAR(255),
  enabled_mask INT,
  label VARCHAR(255),
  launch_ind CHAR(1),
  position INT,
  redirect_url VARCHAR(2000),
  src VARCHAR(2000),
  sub_group VARCHAR(255),
  user_label VARCHAR(255),
  visible_ind CHAR(1),
  component_type VARCHAR(64),
  navigation_type VARCHAR(64),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE application_label (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  application VARCHAR(255),
  label VARCHAR(255),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_navigation_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  internal_handle VARCHAR(255),
  crsmain_pk1 INT,
  enabled_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE tab (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  allow_delete CHAR(1),
  allow_disable CHAR(1),
  enabled_ind CHAR(1),
  label VARCHAR(255),
  internal_handle VARCHAR(255),
  position INT,
  url VARCHAR(2000),
  restrict_to_roles CHAR(1),
  links_avl_ind CHAR(1),
  search_avl_ind CHAR(1),
  sponsors_avl_ind CHAR(1),
  tools_avl_ind CHAR(1),
  links_label VARCHAR(255),
  search_label VARCHAR(255),
  sponsors_label VARCHAR(255),
  tools_label VARCHAR(255),
  short_name VARCHAR(255),
  ext_ref VARCHAR(255),
  crsmain_pk1 INT,
  scope VARCHAR(64),
  tab_type VARCHAR(64),
  title_type VARCHAR(64),
  course_search_avl_ind CHAR(1),
  course_search_label VARCHAR(255),
  page_header LONGTEXT,
  page_header_type CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE application (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  plugins_pk1 INT,
  proxy_tools_pk1 INT,
  allow_guest_mask INT,
  allow_observer_mask INT,
  application VARCHAR(255),
  can_allow_guest_ind CHAR(1),
  can_allow_observer_ind CHAR(1),
  can_relabel_ind CHAR(1),
  can_configure_ind CHAR(1),
  configure_url VARCHAR(2000),
  description VARCHAR(2000),
  enabled_mask INT,
  relabel_ind CHAR(1),
  label VARCHAR(255),
  large_icon VARCHAR(255),
  name VARCHAR(255),
  small_icon VARCHAR(255),
  ssl_ind CHAR(1),
  system_tool_ind CHAR(1),
  course_tool_ind CHAR(1),
  org_tool_ind CHAR(1),
  group_tool_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE tab_institution_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tab_pk1 INT,
  institution_roles_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_application (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  application VARCHAR(255),
  label VARCHAR(255),
  allow_observer_ind CHAR(1),
  allow_guest_ind CHAR(1),
  enable_ind CHAR(1),
  visible_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_content_handlers (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  content_handlers_pk1 INT,
  crsmain_pk1 INT,
  available_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_toc (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  course_contents_pk1 INT,
  label VARCHAR(255),
  href VARCHAR(2000),
  target_type VARCHAR(64),
  position INT,
  launch_ind CHAR(1),
  enabled_ind CHAR(1),
  entry_point_ind CHAR(1),
  allow_observer_ind CHAR(1),
  internal_handle VARCHAR(255),
  allow_guest_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE palette_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  enabled_ind CHAR(1),
  label VARCHAR(255),
  internal_handle VARCHAR(255),
  palette_family VARCHAR(255),
  position INT,
  url VARCHAR(2000),
  type VARCHAR(64),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE attribute_definition (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description VARCHAR(2000),
  label VARCHAR(255),
  table_name VARCHAR(255),
  column_name VARCHAR(255),
  column_name_2 VARCHAR(255),
  column_name_3 VARCHAR(255),
  attribute_def_type VARCHAR(64),
  is_external CHAR(1),
  is_secure CHAR(1),
  is_securable CHAR(1),
  user_visible_ind CHAR(1),
  writable_ind CHAR(1),
  is_system_required CHAR(1),
  entity_datatype VARCHAR(255),
  value_type VARCHAR(64),
  status VARCHAR(64),
  enum_attribute_type_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE enum_attribute_value (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  label VARCHAR(255),
  string_value VARCHAR(2000),
  enum_attribute_type_pk1 INT,
  display_order INT,
  available_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE cntnt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  parent_pk1 INT,
  title VARCHAR(255),
  description VARCHAR(2000),
  txt LONGTEXT,
  txt_type CHAR(1),
  tab_status_style VARCHAR(255),
  tab_status_build VARCHAR(255),
  tab_status_reflect VARCHAR(255),
  tab_status_settings VARCHAR(255),
  dtcreated VARCHAR(255),
  dtmodified VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE cntnt_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  cntnt_pk1 INT,
  user_comment_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE cntnt_file (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  cntnt_pk1 INT,
  files_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE user_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  user_pk1 INT,
  subject VARCHAR(255),
  extusername VARCHAR(255),
  txt LONGTEXT,
  txt_type CHAR(1),
  dtcreated VARCHAR(255),
  dtmodified VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE attribute_list_col_set (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  entity_key VARCHAR(255),
  handle VARCHAR(255),
  list_type VARCHAR(64),
  customizable_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE tab_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  label VARCHAR(255),
  ext_ref VARCHAR(255),
  position INT,
  enabled_ind CHAR(1),
  allow_add_personal_tab_ind CHAR(1),
  allow_add_system_tab_ind CHAR(1),
  restrict_to_roles CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE tab_tab_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tab_pk1 INT,
  tab_group_pk1 INT,
  position INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE tab_group_inst_roles (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tab_group_pk1 INT,
  institution_roles_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE cartridge_download (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  row_status INT,
  cartrg_session_id VARCHAR(255),
  download_status VARCHAR(64),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_content_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_contents_pk1 INT,
  groups_pk1 INT,
  group_name VARCHAR(255),
  assigned_ind CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_contents_reviewed (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  course_contents_pk1 INT,
  review_date DATETIME,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  CONSTRAINT course_contents_reviewed_ak1 UNIQUE (users_pk1, course_contents_pk1)
) ENGINE=InnoDB;

CREATE TABLE design_template (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  buttonstyles_pk1 INT,
  template_name VARCHAR(255),
  template_uid VARCHAR(255),
  property_type VARCHAR(255),
  template_description VARCHAR(2000),
  enroll_option VARCHAR(64),
  duration VARCHAR(64),
  pace VARCHAR(64),
  abs_limit BIGINT,
  soft_limit BIGINT,
  upload_limit BIGINT,
  start_date DATETIME,
  end_date DATETIME,
  enroll_start_date DATETIME,
  enroll_end_date DATETIME,
  days_of_use INT,
  max_content_areas INT,
  max_toc_areas INT,
  fee DOUBLE,
  enroll_access_code VARCHAR(255),
  banner_url VARCHAR(1000),
  locale VARCHAR(255),
  is_locale_enforced CHAR(1),
  default_content_view VARCHAR(64),
  navigation_style VARCHAR(64),
  textcolor VARCHAR(255),
  background_color VARCHAR(255),
  collapsible_ind CHAR(1),
  allow_guest_ind CHAR(1),
  catalog_ind CHAR(1),
  lockout_ind CHAR(1),
  desc_page_ind CHAR(1),
  available_ind CHAR(1),
  allow_observer_ind CHAR(1),
  allow_external_links CHAR(1),
  allow_internal_links CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE course_contents (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  cnthndlr_handle VARCHAR(255),
  dtcreated DATETIME,
  dtmodified DATETIME,
  crsmain_pk1 INT,
  parent_pk1 INT,
  allow_guest_ind CHAR(1),
  allow_observer_ind CHAR(1),
  available_ind CHAR(1),
  is_group_content CHAR(1),
  describe_ind CHAR(1),
  folder_ind CHAR(1),
  cartridge_ind CHAR(1),
  lesson_ind CHAR(1),
  reviewable_ind CHAR(1),
  view_mode VARCHAR(64),
  sequential_ind CHAR(1),
  tracking_ind CHAR(1),
  new_window_ind CHAR(1),
  end_date DATETIME,
  start_date DATETIME,
  data_version INT,
  position INT,
  font_color VARCHAR(255),
  title VARCHAR(255),
  web_url VARCHAR(2000),
  offline_name VARCHAR(255),
  offline_path VARCHAR(2000),
  link_ref VARCHAR(255),
  text_format_type VARCHAR(64),
  content_type VARCHAR(64),
  main_data LONGTEXT,
  extended_data LONGTEXT
) ENGINE=InnoDB;

CREATE TABLE attribute_list_perm_column (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  attr_list_col_set_pk1 INT,
  attribute_name VARCHAR(255),
  attribute_datatype VARCHAR(255),
  reference CHAR(1),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

DROP TABLE IF EXISTS attribute_list_column;
CREATE TABLE attribute_list_column (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  attr_list_col_set_pk1 INT,
  entity_key VARCHAR(255),
  attribute_name VARCHAR(255),
  attribute_datatype VARCHAR(255),
  reference CHAR(1),
  sortable_ind CHAR(1),
  permanent_ind CHAR(1),
  initial_sort_ind CHAR(1),
  position INT,
  lock_type CHAR(1),
  label VARCHAR(255),
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
) ENGINE=InnoDB;

CREATE TABLE x_course_contents (
  ancestor_pk1 INT NOT NULL,
  descendant_pk1 INT NOT NULL,
  distance INT NOT NULL,
  PRIMARY KEY (ancestor_pk1, descendant_pk1)
) ENGINE=InnoDB;

CREATE TABLE x_staffinformation (
  ancestor_pk1 INT NOT NULL,
  descendant_pk1 INT NOT NULL,
  distance INT NOT NULL,
  PRIMARY KEY (ancestor_pk1, descendant_pk1)
) ENGINE=InnoDB;

CREATE TABLE tmp_ccc_key_mappings (
  session_guid VARCHAR(64) NOT NULL,
  old_pk1 INT NOT NULL,
  new_pk1 INT NOT NULL,
  tabname VARCHAR(64) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE enum_attribute_type (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  impl_class VARCHAR(255),
  value_type VARCHAR(64),
  entity_datatype VARCHAR(255)
) ENGINE=InnoDB;


DELIMITER //

DROP PROCEDURE IF EXISTS avl_rule_cr //
CREATE PROCEDURE avl_rule_cr(IN p_title VARCHAR(255), IN p_course_contents_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO avl_rule (title, course_contents_pk1)
    VALUES (p_title, p_course_contents_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS avl_rule_rm //
CREATE PROCEDURE avl_rule_rm(IN p_p1 INT)
BEGIN
  DELETE FROM avl_rule WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS avl_acl_group_cr //
CREATE PROCEDURE avl_acl_group_cr(IN p_avl_crit_pk1 INT, IN p_groups_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO avl_acl_group (avl_crit_pk1, groups_pk1)
    VALUES (p_avl_crit_pk1, p_groups_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS avl_acl_group_rm //
CREATE PROCEDURE avl_acl_group_rm(IN p_p1 INT)
BEGIN
  DELETE FROM avl_acl_group WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS avl_acl_portal_role_cr //
CREATE PROCEDURE avl_acl_portal_role_cr(IN p_avl_crit_pk1 INT, IN p_institution_roles_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO avl_acl_portal_role (avl_crit_pk1, institution_roles_pk1)
    VALUES (p_avl_crit_pk1, p_institution_roles_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS avl_acl_portal_role_rm //
CREATE PROCEDURE avl_acl_portal_role_rm(IN p_p1 INT)
BEGIN
  DELETE FROM avl_acl_portal_role WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS avl_crit_cr //
CREATE PROCEDURE avl_crit_cr(IN p_start_date DATETIME, IN p_end_date DATETIME, IN p_max_score DOUBLE, IN p_min_score DOUBLE, IN p_avl_rule_pk1 INT, IN p_reviewed_content_pk1 INT, IN p_gradebook_main_pk1 INT, IN p_crit_type VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO avl_crit (start_date, end_date, max_score, min_score, avl_rule_pk1, reviewed_content_pk1, gradebook_main_pk1, crit_type)
    VALUES (p_start_date, p_end_date, p_max_score, p_min_score, p_avl_rule_pk1, p_reviewed_content_pk1, p_gradebook_main_pk1, p_crit_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS avl_crit_rm //
CREATE PROCEDURE avl_crit_rm(IN p_p1 INT)
BEGIN
  DELETE FROM avl_crit WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS avl_acl_user_cr //
CREATE PROCEDURE avl_acl_user_cr(IN p_avl_crit_pk1 INT, IN p_users_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO avl_acl_user (avl_crit_pk1, users_pk1)
    VALUES (p_avl_crit_pk1, p_users_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS avl_acl_user_rm //
CREATE PROCEDURE avl_acl_user_rm(IN p_p1 INT)
BEGIN
  DELETE FROM avl_acl_user WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS group_uploads_cr //
CREATE PROCEDURE group_uploads_cr(IN p_groups_pk1 INT, IN p_course_users_pk1 INT, IN p_upload_date DATETIME, IN p_files_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO group_uploads (groups_pk1, course_users_pk1, upload_date, files_pk1)
    VALUES (p_groups_pk1, p_course_users_pk1, p_upload_date, p_files_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS group_uploads_rm //
CREATE PROCEDURE group_uploads_rm(IN p_p1 INT)
BEGIN
  DELETE FROM group_uploads WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS link_cr //
CREATE PROCEDURE link_cr(IN p_title VARCHAR(255), IN p_available_ind CHAR(1), IN p_announcements_pk1 INT, IN p_course_toc_pk1 INT, IN p_course_contents_pk1 INT, IN p_link_source_table VARCHAR(64), IN p_link_source_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO link (title, available_ind, announcements_pk1, course_toc_pk1, course_contents_pk1, link_source_table, link_source_pk1)
    VALUES (p_title, p_available_ind, p_announcements_pk1, p_course_toc_pk1, p_course_contents_pk1, p_link_source_table, p_link_source_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

-- A second review of the same item by the same user keeps the first row (course_contents_reviewed_ak1).
DROP PROCEDURE IF EXISTS course_contents_reviewed_cr //
CREATE PROCEDURE course_contents_reviewed_cr(IN p_users_pk1 INT, IN p_course_contents_pk1 INT, IN p_review_date DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO course_contents_reviewed (users_pk1, course_contents_pk1, review_date)
    VALUES (p_users_pk1, p_course_contents_pk1, COALESCE(p_review_date, NOW()))
    ON DUPLICATE KEY UPDATE pk1 = LAST_INSERT_ID(pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS link_rm //
CREATE PROCEDURE link_rm(IN p_p1 INT)
BEGIN
  DELETE FROM link WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS course_user_uploads_cr //
CREATE PROCEDURE course_user_uploads_cr(IN p_course_users_pk1 INT, IN p_upload_date DATETIME, IN p_files_pk1 INT, IN p_comments LONGTEXT, IN p_status_ind VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_user_uploads (course_users_pk1, upload_date, files_pk1, comments, status_ind)
    VALUES (p_course_users_pk1, p_upload_date, p_files_pk1, p_comments, p_status_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS course_user_uploads_rm //
CREATE PROCEDURE course_user_uploads_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM course_user_uploads WHERE pk1 = p_p1
     OR (p_p1 IS NULL AND course_users_pk1 IN (SELECT pk1 FROM course_users WHERE crsmain_pk1 = p_crsmain_pk1));
END //

DROP PROCEDURE IF EXISTS design_template_item_cr //
CREATE PROCEDURE design_template_item_cr(IN p_label VARCHAR(255), IN p_href VARCHAR(2000), IN p_template_uid VARCHAR(255), IN p_relabel_ind CHAR(1), IN p_target_type VARCHAR(64), IN p_position INT, IN p_launch_ind CHAR(1), IN p_enabled_ind CHAR(1), IN p_allow_observer_ind CHAR(1), IN p_internal_handle VARCHAR(255), IN p_allow_guest_ind CHAR(1), IN p_cnthndlr_handle VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO design_template_item (label, href, template_uid, relabel_ind, target_type, position, launch_ind, enabled_ind, allow_observer_ind, internal_handle, allow_guest_ind, cnthndlr_handle)
    VALUES (p_label, p_href, p_template_uid, p_relabel_ind, p_target_type, COALESCE(p_position, (SELECT COALESCE(MAX(x.position), 0) + 1 FROM design_template_item x)), p_launch_ind, p_enabled_ind, p_allow_observer_ind, p_internal_handle, p_allow_guest_ind, p_cnthndlr_handle);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS design_template_item_rm //
CREATE PROCEDURE design_template_item_rm(IN p_p1 INT)
BEGIN
  DELETE FROM design_template_item WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS navigation_item_cr //
CREATE PROCEDURE navigation_item_cr(IN p_application VARCHAR(255), IN p_description VARCHAR(2000), IN p_entitlement_uid VARCHAR(255), IN p_family VARCHAR(255), IN p_href VARCHAR(2000), IN p_internal_handle VARCHAR(255), IN p_enabled_mask INT, IN p_label VARCHAR(255), IN p_launch_ind CHAR(1), IN p_position INT, IN p_redirect_url VARCHAR(2000), IN p_src VARCHAR(2000), IN p_sub_group VARCHAR(255), IN p_user_label VARCHAR(255), IN p_visible_ind CHAR(1), IN p_component_type VARCHAR(64), IN p_navigation_type VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO navigation_item (application, description, entitlement_uid, family, href, internal_handle, enabled_mask, label, launch_ind, position, redirect_url, src, sub_group, user_label, visible_ind, component_type, navigation_type)
    VALUES (p_application, p_description, p_entitlement_uid, p_family, p_href, p_internal_handle, p_enabled_mask, p_label, p_launch_ind, COALESCE(p_position, (SELECT COALESCE(MAX(x.position), 0) + 1 FROM navigation_item x)), p_redirect_url, p_src, p_sub_group, p_user_label, p_visible_ind, p_component_type, p_navigation_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS navigation_item_rm //
CREATE PROCEDURE navigation_item_rm(IN p_p1 INT)
BEGIN
  DELETE FROM navigation_item WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS application_label_cr //
CREATE PROCEDURE application_label_cr(IN p_application VARCHAR(255), IN p_label VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO application_label (application, label)
    VALUES (p_application, p_label);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS application_label_rm //
CREATE PROCEDURE application_label_rm(IN p_p1 INT)
BEGIN
  DELETE FROM application_label WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS course_navigation_item_cr //
CREATE PROCEDURE course_navigation_item_cr(IN p_internal_handle VARCHAR(255), IN p_crsmain_pk1 INT, IN p_enabled_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_navigation_item (internal_handle, crsmain_pk1, enabled_ind)
    VALUES (p_internal_handle, p_crsmain_pk1, p_enabled_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS course_navigation_item_rm //
CREATE PROCEDURE course_navigation_item_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM course_navigation_item WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
END //

DROP PROCEDURE IF EXISTS application_cr //
CREATE PROCEDURE application_cr(IN p_plugins_pk1 INT, IN p_proxy_tools_pk1 INT, IN p_allow_guest_mask INT, IN p_allow_observer_mask INT, IN p_application VARCHAR(255), IN p_can_allow_guest_ind CHAR(1), IN p_can_allow_observer_ind CHAR(1), IN p_can_relabel_ind CHAR(1), IN p_can_configure_ind CHAR(1), IN p_configure_url VARCHAR(2000), IN p_description VARCHAR(2000), IN p_enabled_mask INT, IN p_relabel_ind CHAR(1), IN p_label VARCHAR(255), IN p_large_icon VARCHAR(255), IN p_name VARCHAR(255), IN p_small_icon VARCHAR(255), IN p_ssl_ind CHAR(1), IN p_system_tool_ind CHAR(1), IN p_course_tool_ind CHAR(1), IN p_org_tool_ind CHAR(1), IN p_group_tool_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO application (plugins_pk1, proxy_tools_pk1, allow_guest_mask, allow_observer_mask, application, can_allow_guest_ind, can_allow_observer_ind, can_relabel_ind, can_configure_ind, configure_url, description, enabled_mask, relabel_ind, label, large_icon, name, small_icon, ssl_ind, system_tool_ind, course_tool_ind, org_tool_ind, group_tool_ind)
    VALUES (p_plugins_pk1, p_proxy_tools_pk1, p_allow_guest_mask, p_allow_observer_mask, p_application, p_can_allow_guest_ind, p_can_allow_observer_ind, p_can_relabel_ind, p_can_configure_ind, p_configure_url, p_description, p_enabled_mask, p_relabel_ind, p_label, p_large_icon, p_name, p_small_icon, p_ssl_ind, p_system_tool_ind, p_course_tool_ind, p_org_tool_ind, p_group_tool_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS application_rm //
CREATE PROCEDURE application_rm(IN p_p1 INT)
BEGIN
  DELETE FROM application WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS tab_institution_roles_cr //
CREATE PROCEDURE tab_institution_roles_cr(IN p_tab_pk1 INT, IN p_institution_roles_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO tab_institution_roles (tab_pk1, institution_roles_pk1)
    VALUES (p_tab_pk1, p_institution_roles_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS tab_institution_roles_rm //
CREATE PROCEDURE tab_institution_roles_rm(IN p_p1 INT)
BEGIN
  DELETE FROM tab_institution_roles WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS course_application_cr //
CREATE PROCEDURE course_application_cr(IN p_crsmain_pk1 INT, IN p_application VARCHAR(255), IN p_label VARCHAR(255), IN p_allow_observer_ind CHAR(1), IN p_allow_guest_ind CHAR(1), IN p_enable_ind CHAR(1), IN p_visible_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_application (crsmain_pk1, application, label, allow_observer_ind, allow_guest_ind, enable_ind, visible_ind)
    VALUES (p_crsmain_pk1, p_application, p_label, p_allow_observer_ind, p_allow_guest_ind, p_enable_ind, p_visible_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS course_application_rm //
CREATE PROCEDURE course_application_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_application WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS course_content_handlers_cr //
CREATE PROCEDURE course_content_handlers_cr(IN p_content_handlers_pk1 INT, IN p_crsmain_pk1 INT, IN p_available_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_content_handlers (content_handlers_pk1, crsmain_pk1, available_ind)
    VALUES (p_content_handlers_pk1, p_crsmain_pk1, p_available_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS course_content_handlers_rm //
CREATE PROCEDURE course_content_handlers_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_content_handlers WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS course_toc_cr //
CREATE PROCEDURE course_toc_cr(IN p_crsmain_pk1 INT, IN p_course_contents_pk1 INT, IN p_label VARCHAR(255), IN p_href VARCHAR(2000), IN p_target_type VARCHAR(64), IN p_position INT, IN p_launch_ind CHAR(1), IN p_enabled_ind CHAR(1), IN p_entry_point_ind CHAR(1), IN p_allow_observer_ind CHAR(1), IN p_internal_handle VARCHAR(255), IN p_allow_guest_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO course_toc (crsmain_pk1, course_contents_pk1, label, href, target_type, position, launch_ind, enabled_ind, entry_point_ind, allow_observer_ind, internal_handle, allow_guest_ind)
    VALUES (p_crsmain_pk1, p_course_contents_pk1, p_label, p_href, p_target_type, COALESCE(p_position, (SELECT COALESCE(MAX(x.position), 0) + 1 FROM course_toc x WHERE x.crsmain_pk1 <=> p_crsmain_pk1)), p_launch_ind, p_enabled_ind, p_entry_point_ind, p_allow_observer_ind, p_internal_handle, p_allow_guest_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS course_toc_rm //
CREATE PROCEDURE course_toc_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM course_toc WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
END //

DROP PROCEDURE IF EXISTS palette_item_cr //
CREATE PROCEDURE palette_item_cr(IN p_enabled_ind CHAR(1), IN p_label VARCHAR(255), IN p_internal_handle VARCHAR(255), IN p_palette_family VARCHAR(255), IN p_position INT, IN p_url VARCHAR(2000), IN p_type VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO palette_item (enabled_ind, label, internal_handle, palette_family, position, url, type)
    VALUES (p_enabled_ind, p_label, p_internal_handle, p_palette_family, COALESCE(p_position, (SELECT COALESCE(MAX(x.position), 0) + 1 FROM palette_item x)), p_url, p_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS palette_item_rm //
CREATE PROCEDURE palette_item_rm(IN p_p1 INT)
BEGIN
  DELETE FROM palette_item WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS enum_attribute_value_cr //
CREATE PROCEDURE enum_attribute_value_cr(IN p_label VARCHAR(255), IN p_string_value VARCHAR(2000), IN p_enum_attribute_type_pk1 INT, IN p_display_order INT, IN p_available_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO enum_attribute_value (label, string_value, enum_attribute_type_pk1, display_order, available_ind)
    VALUES (p_label, p_string_value, p_enum_attribute_type_pk1, p_display_order, p_available_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS enum_attribute_value_rm //
CREATE PROCEDURE enum_attribute_value_rm(IN p_p1 INT)
BEGIN
  DELETE FROM enum_attribute_value WHERE pk1 = p_p1;
END //

DROP PROCEDURE IF EXISTS design_template_cr //
CREATE PROCEDURE design_template_cr(IN p_buttonstyles_pk1 INT, IN p_template_name VARCHAR(255), IN p_template_uid VARCHAR(255), IN p_property_type VARCHAR(255), IN p_template_description VARCHAR(2000), IN p_enroll_option VARCHAR(64), IN p_duration VARCHAR(64), IN p_pace VARCHAR(64), IN p_abs_limit BIGINT, IN p_soft_limit BIGINT, IN p_upload_limit BIGINT, IN p_start_date DATETIME, IN p_end_date DATETIME, IN p_enroll_start_date DATETIME, IN p_enroll_end_date DATETIME, IN p_days_of_use INT, IN p_max_content_areas INT, IN p_max_toc_areas INT, IN p_fee DOUBLE, IN p_enroll_access_code VARCHAR(255), IN p_banner_url VARCHAR(1000), IN p_locale VARCHAR(255), IN p_is_locale_enforced CHAR(1), IN p_default_content_view VARCHAR(64), IN p_navigation_style VARCHAR(64), IN p_textcolor VARCHAR(255), IN p_background_color VARCHAR(255), IN p_collapsible_ind CHAR(1), IN p_allow_guest_ind CHAR(1), IN p_catalog_ind CHAR(1), IN p_lockout_ind CHAR(1), IN p_desc_page_ind CHAR(1), IN p_available_ind CHAR(1), IN p_allow_observer_ind CHAR(1), IN p_allow_external_links CHAR(1), IN p_allow_internal_links CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO design_template (buttonstyles_pk1, template_name, template_uid, property_type, template_description, enroll_option, duration, pace, abs_limit, soft_limit, upload_limit, start_date, end_date, enroll_start_date, enroll_end_date, days_of_use, max_content_areas, max_toc_areas, fee, enroll_access_code, banner_url, locale, is_locale_enforced, default_content_view, navigation_style, textcolor, background_color, collapsible_ind, allow_guest_ind, catalog_ind, lockout_ind, desc_page_ind, available_ind, allow_observer_ind, allow_external_links, allow_internal_links)
    VALUES (p_buttonstyles_pk1, p_template_name, p_template_uid, p_property_type, p_template_description, p_enroll_option, p_duration, p_pace, p_abs_limit, p_soft_limit, p_upload_limit, p_start_date, p_end_date, p_enroll_start_date, p_enroll_end_date, p_days_of_use, p_max_content_areas, p_max_toc_areas, p_fee, p_enroll_access_code, p_banner_url, p_locale, p_is_locale_enforced, p_default_content_view, p_navigation_style, p_textcolor, p_background_color, p_collapsible_ind, p_allow_guest_ind, p_catalog_ind, p_lockout_ind, p_desc_page_ind, p_available_ind, p_allow_observer_ind, p_allow_external_links, p_allow_internal_links);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS design_template_rm //
CREATE PROCEDURE design_template_rm(IN p_p1 INT)
BEGIN
  DELETE FROM design_template WHERE pk1 = p_p1;
END //


-- Portal tabs: TabDAO inserts through the tab's field annotations (in their order); tab_rm is
-- called with a key (p1) or with a navigation item handle (internal_handle).
DROP PROCEDURE IF EXISTS tab_cr //
CREATE PROCEDURE tab_cr(IN p_allow_delete CHAR(1), IN p_allow_disable CHAR(1), IN p_enabled_ind CHAR(1), IN p_label VARCHAR(255), IN p_internal_handle VARCHAR(255), IN p_position INT, IN p_url VARCHAR(2000), IN p_restrict_to_roles CHAR(1), IN p_links_avl_ind CHAR(1), IN p_search_avl_ind CHAR(1), IN p_sponsors_avl_ind CHAR(1), IN p_tools_avl_ind CHAR(1), IN p_links_label VARCHAR(255), IN p_search_label VARCHAR(255), IN p_sponsors_label VARCHAR(255), IN p_tools_label VARCHAR(255), IN p_short_name VARCHAR(255), IN p_ext_ref VARCHAR(255), IN p_crsmain_pk1 INT, IN p_scope VARCHAR(64), IN p_tab_type VARCHAR(64), IN p_title_type VARCHAR(64), IN p_course_search_avl_ind CHAR(1), IN p_course_search_label VARCHAR(255), IN p_page_header LONGTEXT, IN p_page_header_type CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO tab (allow_delete, allow_disable, enabled_ind, label, internal_handle, position, url, restrict_to_roles, links_avl_ind, search_avl_ind, sponsors_avl_ind, tools_avl_ind, links_label, search_label, sponsors_label, tools_label, short_name, ext_ref, crsmain_pk1, scope, tab_type, title_type, course_search_avl_ind, course_search_label, page_header, page_header_type)
    VALUES (p_allow_delete, p_allow_disable, p_enabled_ind, p_label, p_internal_handle, COALESCE(NULLIF(p_position, -1), (SELECT COALESCE(MAX(x.position), 0) + 1 FROM tab x)), p_url, p_restrict_to_roles, p_links_avl_ind, p_search_avl_ind, p_sponsors_avl_ind, p_tools_avl_ind, p_links_label, p_search_label, p_sponsors_label, p_tools_label, p_short_name, p_ext_ref, p_crsmain_pk1, p_scope, p_tab_type, p_title_type, p_course_search_avl_ind, p_course_search_label, p_page_header, p_page_header_type);
  SET p_pk1 = LAST_INSERT_ID();
  -- A module tab gets its layout family and default layout (portal tables), which the callers load by tab.
  IF p_tab_type = 'M' THEN
    INSERT INTO layout_family (tab_pk1, customizable_ind, layout_family_type, header_width, footer_width)
      VALUES (p_pk1, 'N', '3', 'F', 'F');
    INSERT INTO layout (layout_family_pk1, default_ind, layout_type) VALUES (LAST_INSERT_ID(), 'Y', '3');
  END IF;
END //
DROP PROCEDURE IF EXISTS tab_rm //
CREATE PROCEDURE tab_rm(IN p_p1 INT, IN p_internal_handle VARCHAR(255))
BEGIN
  DELETE FROM tab_tab_group WHERE tab_pk1 IN (SELECT t.pk1 FROM tab t WHERE t.pk1 = p_p1 OR (p_p1 IS NULL AND t.internal_handle = p_internal_handle));
  DELETE FROM tab_institution_roles WHERE tab_pk1 IN (SELECT t.pk1 FROM tab t WHERE t.pk1 = p_p1 OR (p_p1 IS NULL AND t.internal_handle = p_internal_handle));
  DELETE FROM tab WHERE pk1 = p_p1 OR (p_p1 IS NULL AND internal_handle = p_internal_handle);
END //
DROP PROCEDURE IF EXISTS tab_group_cr //
CREATE PROCEDURE tab_group_cr(IN p_ext_ref VARCHAR(255), IN p_enabled_ind CHAR(1), IN p_position INT, IN p_label VARCHAR(255), IN p_allow_add_personal_tab_ind CHAR(1), IN p_allow_add_system_tab_ind CHAR(1), IN p_restrict_to_roles CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO tab_group (ext_ref, enabled_ind, position, label, allow_add_personal_tab_ind, allow_add_system_tab_ind, restrict_to_roles)
    VALUES (p_ext_ref, p_enabled_ind, p_position, p_label, p_allow_add_personal_tab_ind, p_allow_add_system_tab_ind, p_restrict_to_roles);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS tab_group_rm //
CREATE PROCEDURE tab_group_rm(IN p_p1 INT)
BEGIN
  DELETE FROM tab_tab_group WHERE tab_group_pk1 = p_p1;
  DELETE FROM tab_group_inst_roles WHERE tab_group_pk1 = p_p1;
  DELETE FROM tab_group WHERE pk1 = p_p1;
END //
DROP PROCEDURE IF EXISTS tab_tab_group_cr //
CREATE PROCEDURE tab_tab_group_cr(IN p_tab_pk1 INT, IN p_position INT, IN p_tab_group_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO tab_tab_group (tab_pk1, position, tab_group_pk1) VALUES (p_tab_pk1, p_position, p_tab_group_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS tab_tab_group_rm //
CREATE PROCEDURE tab_tab_group_rm(IN p_p1 INT)
BEGIN
  DELETE FROM tab_tab_group WHERE pk1 = p_p1;
END //

-- files_cr serves three maps, each passing its own columns: content files (no parent_pk1),
-- attempt files and uploaded files (no storage_type); a column not passed is stored as NULL.
DROP PROCEDURE IF EXISTS files_cr //
CREATE PROCEDURE files_cr(IN p_parent_pk1 INT, IN p_recycled CHAR(1), IN p_file_size BIGINT, IN p_file_name VARCHAR(255), IN p_link_name VARCHAR(255), IN p_file_action VARCHAR(64), IN p_storage_type VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO files (parent_pk1, recycled, file_size, file_name, link_name, file_action, storage_type)
    VALUES (p_parent_pk1, p_recycled, p_file_size, p_file_name, p_link_name, p_file_action, p_storage_type);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS files_rm //
CREATE PROCEDURE files_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_contents_files WHERE files_pk1 = p_p1;
  DELETE FROM files WHERE pk1 = p_p1;
END //
-- The join of a content item and one of its files; the join table is keyed by the file.
DROP PROCEDURE IF EXISTS course_contents_files_cr //
CREATE PROCEDURE course_contents_files_cr(IN p_course_contents_pk1 INT, IN p_files_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO course_contents_files (course_contents_pk1, files_pk1) VALUES (p_course_contents_pk1, p_files_pk1);
  SET p_pk1 = p_files_pk1;
END //
DROP PROCEDURE IF EXISTS course_contents_files_rm //
CREATE PROCEDURE course_contents_files_rm(IN p_files_pk1 INT)
BEGIN
  DELETE FROM course_contents_files WHERE files_pk1 = p_files_pk1;
  DELETE FROM files WHERE pk1 = p_files_pk1;
END //

-- Staff information and course content are trees: the x_ tables hold one row per ancestor and
-- descendant (distance 1 for a parent), which the loaders join to read a subtree in one query.
DROP PROCEDURE IF EXISTS staffinformation_cr //
CREATE PROCEDURE staffinformation_cr(IN p_crsmain_pk1 INT, IN p_parent_pk1 INT, IN p_available_ind CHAR(1), IN p_folder_ind CHAR(1), IN p_position INT, IN p_font_color VARCHAR(255), IN p_title VARCHAR(255), IN p_phone VARCHAR(255), IN p_sirtitle VARCHAR(255), IN p_first_name VARCHAR(255), IN p_last_name VARCHAR(255), IN p_email VARCHAR(255), IN p_office_hours VARCHAR(2000), IN p_office_address VARCHAR(2000), IN p_image VARCHAR(1000), IN p_homepage_url VARCHAR(2000), IN p_biography LONGTEXT, IN p_text_format_type CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO staffinformation (crsmain_pk1, parent_pk1, available_ind, folder_ind, position, font_color, title, phone, sirtitle, first_name, last_name, email, office_hours, office_address, image, homepage_url, biography, text_format_type)
    VALUES (p_crsmain_pk1, p_parent_pk1, p_available_ind, p_folder_ind, COALESCE(p_position, (SELECT COALESCE(MAX(x.position) + 1, 0) FROM staffinformation x WHERE x.parent_pk1 <=> p_parent_pk1 AND x.crsmain_pk1 <=> p_crsmain_pk1)), p_font_color, p_title, p_phone, p_sirtitle, p_first_name, p_last_name, p_email, p_office_hours, p_office_address, p_image, p_homepage_url, p_biography, p_text_format_type);
  SET p_pk1 = LAST_INSERT_ID();
  IF p_parent_pk1 IS NOT NULL THEN
    INSERT INTO x_staffinformation (ancestor_pk1, descendant_pk1, distance)
      SELECT x.ancestor_pk1, p_pk1, x.distance + 1 FROM x_staffinformation x WHERE x.descendant_pk1 = p_parent_pk1
      UNION ALL SELECT p_parent_pk1, p_pk1, 1;
  END IF;
END //
DROP PROCEDURE IF EXISTS staffinformation_rm //
CREATE PROCEDURE staffinformation_rm(IN p_p1 INT)
BEGIN
  DELETE FROM staffinformation WHERE pk1 = p_p1 OR pk1 IN (SELECT x.descendant_pk1 FROM x_staffinformation x WHERE x.ancestor_pk1 = p_p1);
  DELETE FROM x_staffinformation WHERE descendant_pk1 = p_p1 OR ancestor_pk1 = p_p1
    OR descendant_pk1 NOT IN (SELECT s.pk1 FROM staffinformation s);
END //
DROP PROCEDURE IF EXISTS course_contents_cr //
CREATE PROCEDURE course_contents_cr(IN p_cnthndlr_handle VARCHAR(255), IN p_crsmain_pk1 INT, IN p_parent_pk1 INT, IN p_allow_guest_ind CHAR(1), IN p_allow_observer_ind CHAR(1), IN p_available_ind CHAR(1), IN p_is_group_content CHAR(1), IN p_describe_ind CHAR(1), IN p_folder_ind CHAR(1), IN p_cartridge_ind CHAR(1), IN p_lesson_ind CHAR(1), IN p_reviewable_ind CHAR(1), IN p_view_mode VARCHAR(64), IN p_sequential_ind CHAR(1), IN p_tracking_ind CHAR(1), IN p_new_window_ind CHAR(1), IN p_end_date DATETIME, IN p_start_date DATETIME, IN p_data_version INT, IN p_position INT, IN p_font_color VARCHAR(255), IN p_title VARCHAR(255), IN p_web_url VARCHAR(2000), IN p_offline_name VARCHAR(255), IN p_offline_path VARCHAR(2000), IN p_link_ref VARCHAR(255), IN p_text_format_type VARCHAR(64), IN p_content_type VARCHAR(64), IN p_main_data LONGTEXT, IN p_extended_data LONGTEXT, OUT p_pk1 INT)
BEGIN
  INSERT INTO course_contents (cnthndlr_handle, crsmain_pk1, parent_pk1, allow_guest_ind, allow_observer_ind, available_ind, is_group_content, describe_ind, folder_ind, cartridge_ind, lesson_ind, reviewable_ind, view_mode, sequential_ind, tracking_ind, new_window_ind, end_date, start_date, data_version, position, font_color, title, web_url, offline_name, offline_path, link_ref, text_format_type, content_type, main_data, extended_data)
    VALUES (p_cnthndlr_handle, p_crsmain_pk1, p_parent_pk1, p_allow_guest_ind, p_allow_observer_ind, p_available_ind, p_is_group_content, p_describe_ind, p_folder_ind, p_cartridge_ind, p_lesson_ind, p_reviewable_ind, p_view_mode, p_sequential_ind, p_tracking_ind, p_new_window_ind, p_end_date, p_start_date, p_data_version, COALESCE(p_position, (SELECT COALESCE(MAX(x.position), 0) + 1 FROM course_contents x WHERE x.parent_pk1 <=> p_parent_pk1 AND x.crsmain_pk1 <=> p_crsmain_pk1)), p_font_color, p_title, p_web_url, p_offline_name, p_offline_path, p_link_ref, p_text_format_type, p_content_type, p_main_data, p_extended_data);
  SET p_pk1 = LAST_INSERT_ID();
  IF p_parent_pk1 IS NOT NULL THEN
    INSERT INTO x_course_contents (ancestor_pk1, descendant_pk1, distance)
      SELECT x.ancestor_pk1, p_pk1, x.distance + 1 FROM x_course_contents x WHERE x.descendant_pk1 = p_parent_pk1
      UNION ALL SELECT p_parent_pk1, p_pk1, 1;
  END IF;
END //
-- A row moved under another parent takes its subtree along in x_course_contents:
-- the links to the old ancestors go, links to the new parent and its ancestors come.
DROP TRIGGER IF EXISTS course_contents_move //
CREATE TRIGGER course_contents_move AFTER UPDATE ON course_contents FOR EACH ROW
BEGIN
  IF NOT (OLD.parent_pk1 <=> NEW.parent_pk1) THEN
    DELETE FROM x_course_contents
      WHERE ancestor_pk1 IN (SELECT a.ancestor_pk1 FROM (SELECT ancestor_pk1 FROM x_course_contents WHERE descendant_pk1 = NEW.pk1) a)
        AND (descendant_pk1 = NEW.pk1 OR descendant_pk1 IN (SELECT d.descendant_pk1 FROM (SELECT descendant_pk1 FROM x_course_contents WHERE ancestor_pk1 = NEW.pk1) d));
    INSERT INTO x_course_contents (ancestor_pk1, descendant_pk1, distance)
      SELECT a.ancestor_pk1, s.descendant_pk1, a.distance + s.distance + 1
      FROM (SELECT NEW.parent_pk1 AS ancestor_pk1, 0 AS distance FROM DUAL WHERE NEW.parent_pk1 IS NOT NULL
            UNION ALL SELECT ancestor_pk1, distance FROM x_course_contents WHERE descendant_pk1 = NEW.parent_pk1) a
      CROSS JOIN (SELECT NEW.pk1 AS descendant_pk1, 0 AS distance
            UNION ALL SELECT descendant_pk1, distance FROM x_course_contents WHERE ancestor_pk1 = NEW.pk1) s;
  END IF;
END //
DROP PROCEDURE IF EXISTS course_contents_rm //
CREATE PROCEDURE course_contents_rm(IN p_p1 INT)
BEGIN
  CREATE TEMPORARY TABLE IF NOT EXISTS tmp_cc_rm (pk1 INT PRIMARY KEY);
  DELETE FROM tmp_cc_rm;
  INSERT INTO tmp_cc_rm SELECT p_p1 UNION SELECT x.descendant_pk1 FROM x_course_contents x WHERE x.ancestor_pk1 = p_p1;
  DELETE FROM course_toc WHERE course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM course_contents_reviewed WHERE course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM link WHERE course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM avl_crit WHERE avl_rule_pk1 IN (SELECT r.pk1 FROM avl_rule r WHERE r.course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm));
  DELETE FROM avl_rule WHERE course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE f FROM files f JOIN course_contents_files cf ON f.pk1 = cf.files_pk1 OR f.parent_pk1 = cf.files_pk1
    WHERE cf.course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM course_contents_files WHERE course_contents_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM x_course_contents WHERE descendant_pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DELETE FROM course_contents WHERE pk1 IN (SELECT pk1 FROM tmp_cc_rm);
  DROP TEMPORARY TABLE tmp_cc_rm;
END //

-- Copies the content item src_cc_pk1 and everything under it into the folder dst_cc_pk1 of course
-- dst_crsmain_pk1, each item with its files (a new files row per attached file and its child
-- files, joined to the new item in course_contents_files), writing old-to-new keys under the
-- session guid; with update_flag 1 (a move) the caller notifies and deletes the originals. Nothing
-- is left out, so output_list is empty.
DROP PROCEDURE IF EXISTS course_contents_copy //
CREATE PROCEDURE course_contents_copy(IN p_src_crsmain_pk1 INT, IN p_src_cc_pk1 INT, IN p_dst_crsmain_pk1 INT, IN p_dst_cc_pk1 INT, IN p_update_flag INT, IN p_copy_alignments_flag INT, IN p_v_session_guid VARCHAR(64), OUT p_output_list VARCHAR(4000))
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_old INT;
  DECLARE v_new INT;
  DECLARE v_parent INT;
  DECLARE v_file INT;
  DECLARE v_new_file INT;
  DECLARE cur CURSOR FOR
    SELECT p_src_cc_pk1, 0 FROM DUAL
    UNION ALL SELECT x.descendant_pk1, x.distance FROM x_course_contents x WHERE x.ancestor_pk1 = p_src_cc_pk1
    ORDER BY 2;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  OPEN cur;
  copy_loop: LOOP
    FETCH cur INTO v_old, v_parent;
    IF v_done = 1 THEN LEAVE copy_loop; END IF;
    SELECT CASE WHEN v_old = p_src_cc_pk1 THEN p_dst_cc_pk1
                ELSE (SELECT m.new_pk1 FROM tmp_ccc_key_mappings m, course_contents o
                      WHERE o.pk1 = v_old AND m.old_pk1 = o.parent_pk1 AND m.session_guid = p_v_session_guid AND m.tabname = 'course_contents') END
      INTO v_parent;
    INSERT INTO course_contents (cnthndlr_handle, crsmain_pk1, parent_pk1, allow_guest_ind, allow_observer_ind, available_ind, is_group_content, describe_ind, folder_ind, cartridge_ind, lesson_ind, reviewable_ind, view_mode, sequential_ind, tracking_ind, new_window_ind, end_date, start_date, data_version, position, font_color, title, web_url, offline_name, offline_path, link_ref, text_format_type, content_type, main_data, extended_data)
      SELECT cnthndlr_handle, p_dst_crsmain_pk1, v_parent, allow_guest_ind, allow_observer_ind, available_ind, is_group_content, describe_ind, folder_ind, cartridge_ind, lesson_ind, reviewable_ind, view_mode, sequential_ind, tracking_ind, new_window_ind, end_date, start_date, data_version,
             CASE WHEN v_old = p_src_cc_pk1 THEN (SELECT COALESCE(MAX(x.position), 0) + 1 FROM course_contents x WHERE x.parent_pk1 <=> v_parent) ELSE position END,
             font_color, title, web_url, offline_name, offline_path, link_ref, text_format_type, content_type, main_data, extended_data
      FROM course_contents WHERE pk1 = v_old;
    SET v_new = LAST_INSERT_ID();
    IF v_parent IS NOT NULL THEN
      INSERT INTO x_course_contents (ancestor_pk1, descendant_pk1, distance)
        SELECT x.ancestor_pk1, v_new, x.distance + 1 FROM x_course_contents x WHERE x.descendant_pk1 = v_parent
        UNION ALL SELECT v_parent, v_new, 1;
    END IF;
    INSERT INTO tmp_ccc_key_mappings (session_guid, old_pk1, new_pk1, tabname) VALUES (p_v_session_guid, v_old, v_new, 'course_contents');
    SET v_file = (SELECT MIN(cf.files_pk1) FROM course_contents_files cf JOIN files f ON f.pk1 = cf.files_pk1 WHERE cf.course_contents_pk1 = v_old);
    WHILE v_file IS NOT NULL DO
      INSERT INTO files (dtmodified, recycled, file_size, file_name, link_name, file_action, storage_type, parent_pk1)
        SELECT dtmodified, recycled, file_size, file_name, link_name, file_action, storage_type, parent_pk1 FROM files WHERE pk1 = v_file;
      SET v_new_file = LAST_INSERT_ID();
      INSERT INTO files (dtmodified, recycled, file_size, file_name, link_name, file_action, storage_type, parent_pk1)
        SELECT dtmodified, recycled, file_size, file_name, link_name, file_action, storage_type, v_new_file FROM files WHERE parent_pk1 = v_file;
      INSERT INTO course_contents_files (files_pk1, course_contents_pk1) VALUES (v_new_file, v_new);
      SET v_file = (SELECT MIN(cf.files_pk1) FROM course_contents_files cf JOIN files f ON f.pk1 = cf.files_pk1 WHERE cf.course_contents_pk1 = v_old AND cf.files_pk1 > v_file);
    END WHILE;
  END LOOP;
  CLOSE cur;
  SET p_output_list = '';
END //

-- Repositioning: the item takes the new position among its siblings, the others in between move
-- by one.
DROP PROCEDURE IF EXISTS reposition_course_contents //
CREATE PROCEDURE reposition_course_contents(IN p_course_contents_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position, parent_pk1 INTO v_old, v_scope FROM course_contents WHERE pk1 = p_course_contents_pk1;
  IF p_new_position > v_old THEN
    UPDATE course_contents x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.parent_pk1 <=> v_scope AND x.pk1 <> p_course_contents_pk1;
  ELSE
    UPDATE course_contents x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.parent_pk1 <=> v_scope AND x.pk1 <> p_course_contents_pk1;
  END IF;
  UPDATE course_contents SET position = p_new_position WHERE pk1 = p_course_contents_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_course_toc //
CREATE PROCEDURE reposition_course_toc(IN p_course_toc_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position, crsmain_pk1 INTO v_old, v_scope FROM course_toc WHERE pk1 = p_course_toc_pk1;
  IF p_new_position > v_old THEN
    UPDATE course_toc x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.crsmain_pk1 <=> v_scope AND x.pk1 <> p_course_toc_pk1;
  ELSE
    UPDATE course_toc x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.crsmain_pk1 <=> v_scope AND x.pk1 <> p_course_toc_pk1;
  END IF;
  UPDATE course_toc SET position = p_new_position WHERE pk1 = p_course_toc_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_palette_item //
CREATE PROCEDURE reposition_palette_item(IN p_palette_item_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position, palette_family INTO v_old, v_scope FROM palette_item WHERE pk1 = p_palette_item_pk1;
  IF p_new_position > v_old THEN
    UPDATE palette_item x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.palette_family <=> v_scope AND x.pk1 <> p_palette_item_pk1;
  ELSE
    UPDATE palette_item x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.palette_family <=> v_scope AND x.pk1 <> p_palette_item_pk1;
  END IF;
  UPDATE palette_item SET position = p_new_position WHERE pk1 = p_palette_item_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_design_template_itm //
CREATE PROCEDURE reposition_design_template_itm(IN p_design_template_item_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position, template_uid INTO v_old, v_scope FROM design_template_item WHERE pk1 = p_design_template_item_pk1;
  IF p_new_position > v_old THEN
    UPDATE design_template_item x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.template_uid <=> v_scope AND x.pk1 <> p_design_template_item_pk1;
  ELSE
    UPDATE design_template_item x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.template_uid <=> v_scope AND x.pk1 <> p_design_template_item_pk1;
  END IF;
  UPDATE design_template_item SET position = p_new_position WHERE pk1 = p_design_template_item_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_tab //
CREATE PROCEDURE reposition_tab(IN p_tab_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position INTO v_old FROM tab WHERE pk1 = p_tab_pk1;
  IF p_new_position > v_old THEN
    UPDATE tab x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.pk1 <> p_tab_pk1;
  ELSE
    UPDATE tab x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.pk1 <> p_tab_pk1;
  END IF;
  UPDATE tab SET position = p_new_position WHERE pk1 = p_tab_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_tab_group //
CREATE PROCEDURE reposition_tab_group(IN p_tab_group_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position INTO v_old FROM tab_group WHERE pk1 = p_tab_group_pk1;
  IF p_new_position > v_old THEN
    UPDATE tab_group x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.pk1 <> p_tab_group_pk1;
  ELSE
    UPDATE tab_group x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.pk1 <> p_tab_group_pk1;
  END IF;
  UPDATE tab_group SET position = p_new_position WHERE pk1 = p_tab_group_pk1;
END //

DROP PROCEDURE IF EXISTS reposition_tab_tab_group //
CREATE PROCEDURE reposition_tab_tab_group(IN p_tab_tab_group_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope VARCHAR(255);
  SELECT position, tab_group_pk1 INTO v_old, v_scope FROM tab_tab_group WHERE pk1 = p_tab_tab_group_pk1;
  IF p_new_position > v_old THEN
    UPDATE tab_tab_group x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position AND x.tab_group_pk1 <=> v_scope AND x.pk1 <> p_tab_tab_group_pk1;
  ELSE
    UPDATE tab_tab_group x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old AND x.tab_group_pk1 <=> v_scope AND x.pk1 <> p_tab_tab_group_pk1;
  END IF;
  UPDATE tab_tab_group SET position = p_new_position WHERE pk1 = p_tab_tab_group_pk1;
END //

-- Whether a content item is open to a user at the given time: the item's own flag and dates,
-- then its adaptive-release rules. Without rules it is open; otherwise it is open when some rule
-- has no failing criterion. Criteria: DATE_RANGE (now within the dates), ACL (the user, a group of
-- the user, or the user's institution role is listed), CONTENT_REVIEWED (the user reviewed the
-- item), GRADE_COMPLETED (the user has a grade in the column), GRADE_RANGE (the grade lies
-- between the scores set). Each check reads only the tables it needs.
DROP FUNCTION IF EXISTS avl_crit_passes //
CREATE FUNCTION avl_crit_passes(p_crit_pk1 INT, p_user_pk1 INT, p_now DATETIME)
RETURNS CHAR(1)
READS SQL DATA
BEGIN
  DECLARE v_type VARCHAR(64);
  DECLARE v_start DATETIME;
  DECLARE v_end DATETIME;
  DECLARE v_min DOUBLE;
  DECLARE v_max DOUBLE;
  DECLARE v_reviewed INT;
  DECLARE v_column INT;
  SELECT crit_type, start_date, end_date, min_score, max_score, reviewed_content_pk1, gradebook_main_pk1
    INTO v_type, v_start, v_end, v_min, v_max, v_reviewed, v_column
    FROM avl_crit WHERE pk1 = p_crit_pk1;
  IF v_type = 'DATE_RANGE' THEN
    RETURN IF((v_start IS NULL OR v_start <= p_now) AND (v_end IS NULL OR v_end >= p_now), 'Y', 'N');
  END IF;
  IF v_type = 'ACL' THEN
    IF EXISTS (SELECT 1 FROM avl_acl_user au WHERE au.avl_crit_pk1 = p_crit_pk1 AND au.users_pk1 = p_user_pk1) THEN
      RETURN 'Y';
    END IF;
    IF EXISTS (SELECT 1 FROM avl_acl_group ag WHERE ag.avl_crit_pk1 = p_crit_pk1) THEN
      IF EXISTS (SELECT 1 FROM avl_acl_group ag, group_users gu, course_users cu
                 WHERE ag.avl_crit_pk1 = p_crit_pk1 AND gu.groups_pk1 = ag.groups_pk1
                   AND cu.pk1 = gu.course_users_pk1 AND cu.users_pk1 = p_user_pk1) THEN
        RETURN 'Y';
      END IF;
    END IF;
    IF EXISTS (SELECT 1 FROM avl_acl_portal_role ap WHERE ap.avl_crit_pk1 = p_crit_pk1) THEN
      IF EXISTS (SELECT 1 FROM avl_acl_portal_role ap, users u
                 WHERE ap.avl_crit_pk1 = p_crit_pk1 AND u.pk1 = p_user_pk1
                   AND u.institution_roles_pk1 = ap.institution_roles_pk1) THEN
        RETURN 'Y';
      END IF;
    END IF;
    RETURN 'N';
  END IF;
  IF v_type = 'CONTENT_REVIEWED' THEN
    RETURN IF(EXISTS (SELECT 1 FROM course_contents_reviewed cr
                      WHERE cr.course_contents_pk1 = v_reviewed AND cr.users_pk1 = p_user_pk1), 'Y', 'N');
  END IF;
  IF v_type IN ('GRADE_COMPLETED', 'GRADE_RANGE') THEN
    RETURN IF(EXISTS (SELECT 1 FROM gradebook_grade g, course_users cu
                      WHERE g.gradebook_main_pk1 = v_column AND cu.pk1 = g.course_users_pk1
                        AND cu.users_pk1 = p_user_pk1
                        AND (v_type = 'GRADE_COMPLETED'
                             OR ((v_min IS NULL OR COALESCE(g.manual_score, g.average_score) >= v_min)
                                 AND (v_max IS NULL OR COALESCE(g.manual_score, g.average_score) <= v_max)))), 'Y', 'N');
  END IF;
  RETURN 'N';
END //
DROP FUNCTION IF EXISTS avl_rule_passes //
CREATE FUNCTION avl_rule_passes(p_rule_pk1 INT, p_user_pk1 INT, p_now DATETIME)
RETURNS CHAR(1)
READS SQL DATA
BEGIN
  RETURN IF(EXISTS (SELECT 1 FROM avl_crit c WHERE c.avl_rule_pk1 = p_rule_pk1
                      AND avl_crit_passes(c.pk1, p_user_pk1, p_now) <> 'Y'), 'N', 'Y');
END //
DROP FUNCTION IF EXISTS content_is_available //
CREATE FUNCTION content_is_available(p_content_pk1 INT, p_user_pk1 INT, p_available_ind CHAR(1), p_start_date DATETIME, p_end_date DATETIME, p_now DATETIME)
RETURNS CHAR(1)
READS SQL DATA
BEGIN
  IF p_available_ind IS NULL OR p_available_ind <> 'Y' THEN RETURN 'N'; END IF;
  IF p_start_date IS NOT NULL AND p_start_date > p_now THEN RETURN 'N'; END IF;
  IF p_end_date IS NOT NULL AND p_end_date < p_now THEN RETURN 'N'; END IF;
  IF NOT EXISTS (SELECT 1 FROM avl_rule r WHERE r.course_contents_pk1 = p_content_pk1) THEN RETURN 'Y'; END IF;
  RETURN IF(EXISTS (SELECT 1 FROM avl_rule r WHERE r.course_contents_pk1 = p_content_pk1
                      AND avl_rule_passes(r.pk1, p_user_pk1, p_now) = 'Y'), 'Y', 'N');
END //


DELIMITER ;

SET FOREIGN_KEY_CHECKS = 1;

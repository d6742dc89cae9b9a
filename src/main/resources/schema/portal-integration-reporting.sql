-- Schema (portal, branding, integration, proxy tools, web services, reporting, full-text search)
-- for the default database bb_bb60. MariaDB, re-runnable. Columns are the ones the DbMaps and
-- @Table/@Column mappings of these packages name. Booleans are Y/N characters.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.
-- A brand's brand_association rows go with it (virtual_hosts_rm deletes the virtual_hosts row only)
-- by a foreign key ON DELETE CASCADE to virtual_hosts, which is made further down: no key checks
-- while this file loads.
SET FOREIGN_KEY_CHECKS = 0;

DROP TABLE IF EXISTS brand_association;
CREATE TABLE brand_association (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  host_name VARCHAR(255) NULL,
  virtual_hosts_pk1 INT NULL,
  institution_roles_pk1 INT NULL,
  available_ind CHAR(1) DEFAULT 'N',
  FOREIGN KEY (virtual_hosts_pk1) REFERENCES virtual_hosts (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS channel;
CREATE TABLE channel (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255) NULL,
  ext_ref VARCHAR(255) NULL,
  data_url VARCHAR(255) NULL,
  channel_url VARCHAR(255) NULL,
  image_url VARCHAR(255) NULL,
  update_frequency INT NULL,
  last_updated DATETIME NULL,
  plugins_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS channel_item;
CREATE TABLE channel_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  channel_pk1 INT NULL,
  title VARCHAR(255) NULL,
  url VARCHAR(255) NULL,
  search_field VARCHAR(255) NULL,
  description LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS color_palette;
CREATE TABLE color_palette (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  ext_ref VARCHAR(1000) NULL,
  default_ind CHAR(1) DEFAULT 'N',
  description VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS course_brands;
CREATE TABLE course_brands (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_image_nav_src VARCHAR(255) NULL,
  course_image_nav_link VARCHAR(255) NULL,
  course_image_nav_name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS course_lms_integrations;
CREATE TABLE course_lms_integrations (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_pk1 INT NULL,
  lms_integrations_pk1 INT NULL,
  sourcedid_id VARCHAR(1000) NULL,
  sourcedid_source VARCHAR(1000) NULL,
  is_proxy_ind CHAR(1) DEFAULT 'N',
  in_conversion_ind CHAR(1) DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- IndexUpdateTask deletes each event through its updatable cursor, whose select list is these four
-- columns: the driver updates only through a primary key that lies wholly in that list, so the key
-- is these four columns. The code stores the day only (java.sql.Date); the trigger adds the time
-- of the insert, so that two events of one document on one day keep distinct keys.
DROP TABLE IF EXISTS ft_index_update_event;
CREATE TABLE ft_index_update_event (
  document_type VARCHAR(255) NOT NULL,
  document_id INT NOT NULL,
  event_type CHAR(1) NOT NULL,
  event_date DATETIME(6) NOT NULL,
  PRIMARY KEY (document_type, document_id, event_type, event_date)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TRIGGER ft_index_update_event_bi BEFORE INSERT ON ft_index_update_event FOR EACH ROW
  SET NEW.event_date = TIMESTAMP(DATE(NEW.event_date), TIME(SYSDATE(6)));

DROP TABLE IF EXISTS ft_sample_object;
CREATE TABLE ft_sample_object (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  description VARCHAR(1000) NULL,
  object_size INT DEFAULT 0,
  created_date DATETIME NULL,
  test_run_key VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ft_sample_object_note;
CREATE TABLE ft_sample_object_note (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ft_sample_object_pk1 INT NULL,
  note_text VARCHAR(1000) NULL,
  note_date DATETIME NULL,
  test_run_key VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS layout;
CREATE TABLE layout (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  layout_family_pk1 INT NULL,
  users_pk1 INT NULL,
  default_ind CHAR(1) DEFAULT 'N',
  ui_style VARCHAR(255) NULL,
  content_column_1 INT NULL,
  content_column_2 INT NULL,
  content_column_3 INT NULL,
  menu_column_width INT NULL,
  layout_type VARCHAR(32) NULL,
  menu_column_width_type VARCHAR(32) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS layout_family;
CREATE TABLE layout_family (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tab_pk1 INT NULL,
  customizable_ind CHAR(1) DEFAULT 'N',
  header_module_pk1 INT NULL,
  footer_module_pk1 INT NULL,
  layout_family_type VARCHAR(32),
  header_width VARCHAR(32) NULL,
  footer_width VARCHAR(32) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS layout_family_req_module;
CREATE TABLE layout_family_req_module (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  layout_family_pk1 INT NULL,
  module_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS layout_module_group;
CREATE TABLE layout_module_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  layout_pk1 INT NULL,
  module_group_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS lms_course_role_mapping;
CREATE TABLE lms_course_role_mapping (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  lms_integrations_pk1 INT NULL,
  course_roles_role VARCHAR(1000) NULL,
  lms_role_ids VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS lms_integrations;
CREATE TABLE lms_integrations (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  target_system VARCHAR(1000) NULL,
  dtcreated DATETIME NULL,
  long_name VARCHAR(1000) NULL,
  short_name VARCHAR(1000) NULL,
  institution_roles_pk1 INT NULL,
  tab_pk1 INT NULL,
  data_src_pk1 INT NULL,
  institution_glcid VARCHAR(1000) NULL,
  sso_properties VARCHAR(1000) NULL,
  auth_properties VARCHAR(1000) NULL,
  delegation_priority INT DEFAULT 0,
  connector_version INT DEFAULT 0,
  integration_active_ind CHAR(1) DEFAULT 'N',
  resolution_str VARCHAR(1000) NULL,
  resolution_str_type VARCHAR(255) NULL,
  resolution_use_case VARCHAR(255) NULL,
  auto_convert_users_ind CHAR(1) DEFAULT 'N',
  can_edit_converted_ind CHAR(1) DEFAULT 'N',
  delete_pending_ind CHAR(1) DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module;
CREATE TABLE module (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ext_ref VARCHAR(255) NULL,
  title VARCHAR(255) NULL,
  description LONGTEXT NULL,
  format_type CHAR(1) DEFAULT 'H',
  module_type_ext_ref VARCHAR(255) NULL,
  plugins_pk1 INT NULL,
  enabled_ind CHAR(1) DEFAULT 'N',
  install_available CHAR(1) DEFAULT 'N',
  manageable_ind CHAR(1) DEFAULT 'N',
  admin_ind CHAR(1) DEFAULT 'N',
  async_ind CHAR(1) DEFAULT 'N',
  detachable_ind CHAR(1) DEFAULT 'N',
  deletable_ind CHAR(1) DEFAULT 'N',
  hide_title_ind CHAR(1) DEFAULT 'N',
  user_addable_ind CHAR(1) DEFAULT 'N',
  allow_personalization CHAR(1) DEFAULT 'N',
  available_course_ind CHAR(1) DEFAULT 'N',
  available_org_ind CHAR(1) DEFAULT 'N',
  sort_priority INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_admin;
CREATE TABLE module_admin (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  module_pk1 INT NULL,
  users_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_group;
CREATE TABLE module_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ext_ref VARCHAR(255) NULL,
  institution_roles_pk1 INT NULL,
  module_group_type VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_layout;
CREATE TABLE module_layout (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  module_pk1 INT NULL,
  layout_pk1 INT NULL,
  column_number INT NULL,
  position INT NULL,
  manually_added_ind CHAR(1) DEFAULT 'N',
  minimized_ind CHAR(1) DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_lms_integration;
CREATE TABLE module_lms_integration (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  lms_integrations_pk1 INT NULL,
  module_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_module_group;
CREATE TABLE module_module_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  module_group_pk1 INT NULL,
  module_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS module_type;
CREATE TABLE module_type (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  plugins_pk1 INT NULL,
  title VARCHAR(255) NULL,
  ext_ref VARCHAR(255) NULL,
  class VARCHAR(255) NULL,
  jsp_dir VARCHAR(255) NULL,
  view_jsp VARCHAR(255) NULL,
  edit_jsp VARCHAR(255) NULL,
  admin_jsp VARCHAR(255) NULL,
  ui_creatable_ind CHAR(1) DEFAULT 'N',
  enabled_ind CHAR(1) DEFAULT 'N',
  webapp_context VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS portal_extra_info;
CREATE TABLE portal_extra_info (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  portal_viewer_pk1 INT NULL,
  module_pk1 INT NULL,
  folder_name VARCHAR(255) NULL,
  extra_info LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS portal_viewer;
CREATE TABLE portal_viewer (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NULL,
  users_pk1 INT NULL,
  portal_viewer_type VARCHAR(32)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS proxy_links;
CREATE TABLE proxy_links (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  proxy_tools_pk1 INT NULL,
  content_handlers_pk1 INT NULL,
  submit_method VARCHAR(255) NULL,
  target_location VARCHAR(1000) NULL,
  return_type VARCHAR(1000) NULL,
  link_type VARCHAR(1000) NULL,
  url VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS proxy_tools;
CREATE TABLE proxy_tools (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ws_client_pk1 INT NULL,
  version VARCHAR(1000) NULL,
  lti_version VARCHAR(1000) NULL,
  our_guid VARCHAR(1000) NULL,
  baseurl VARCHAR(1000) NULL,
  ssl_baseurl VARCHAR(1000) NULL,
  icon_baseurl VARCHAR(1000) NULL,
  icon_ssl_baseurl VARCHAR(1000) NULL,
  server_to_server_baseurl VARCHAR(1000) NULL,
  bundle VARCHAR(1000) NULL,
  click_through_message VARCHAR(1000) NULL,
  digest_algorithm VARCHAR(1000) NULL,
  outbound_ws_security VARCHAR(1000) NULL,
  outbound_msg_security VARCHAR(1000) NULL,
  available_ind CHAR(1) NULL,
  active_ind CHAR(1) NULL,
  click_req_ind CHAR(1) NULL,
  ssl_ind CHAR(1) NULL,
  course_org_def_avail_ind CHAR(1) NULL,
  pending_events_ind CHAR(1) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report;
CREATE TABLE report (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT NULL,
  report_def_pk1 INT NULL,
  report_brand_pk1 INT NULL,
  name VARCHAR(255) NULL,
  description VARCHAR(255) NULL,
  date_scheduled DATETIME NULL,
  execution_duration BIGINT NULL,
  date_executed DATETIME NULL,
  report_file_name VARCHAR(255) NULL,
  report_owner VARCHAR(255) NULL,
  secure_ind CHAR(1) DEFAULT 'N',
  public_ind CHAR(1) DEFAULT 'N',
  in_queue_ind CHAR(1) DEFAULT 'N',
  format VARCHAR(32)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_bdl_def_param_reg;
CREATE TABLE report_bdl_def_param_reg (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_bdl_report_def_pk1 INT NULL,
  param_name VARCHAR(255) NULL,
  param_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_brand;
CREATE TABLE report_brand (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  clp_operating_unit_pk1 INT NULL,
  work_ctx_pk1 INT NULL,
  name VARCHAR(255) NULL,
  description VARCHAR(255) NULL,
  footer_alt_text VARCHAR(255) NULL,
  footer_img_name VARCHAR(255) NULL,
  footer_local_ind CHAR(1) DEFAULT 'N',
  header_alt_text VARCHAR(255) NULL,
  header_img_name VARCHAR(255) NULL,
  header_local_ind CHAR(1) DEFAULT 'N',
  default_ind CHAR(1) DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_brand_default;
CREATE TABLE report_brand_default (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_brand_pk1 INT NULL,
  work_ctx_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_bundle;
CREATE TABLE report_bundle (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  description VARCHAR(1000) NULL,
  work_ctx_pk1 INT NULL,
  type VARCHAR(1000) NULL,
  last_run_date DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_bundle_assoc;
CREATE TABLE report_bundle_assoc (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_bundle_pk1 INT NULL,
  report_set_name VARCHAR(1000) NULL,
  report_name_root VARCHAR(1000) NULL,
  report_description VARCHAR(1000) NULL,
  report_owner VARCHAR(1000) NULL,
  report_public_ind CHAR(1) DEFAULT 'N',
  report_secure_ind CHAR(1) DEFAULT 'N',
  deployment_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_bundle_report_def;
CREATE TABLE report_bundle_report_def (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_bundle_pk1 INT NULL,
  report_def_pk1 INT NULL,
  report_brand_pk1 INT NULL,
  format VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_def;
CREATE TABLE report_def (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  title VARCHAR(1000) NULL,
  description VARCHAR(1000) NULL,
  package_name VARCHAR(1000) NULL,
  catalog_file VARCHAR(1000) NULL,
  definition_file VARCHAR(1000) NULL,
  parameter_handler VARCHAR(1000) NULL,
  source VARCHAR(1000) NULL,
  scheduled_ind CHAR(1) DEFAULT 'N',
  system_avail_ind CHAR(1) DEFAULT 'N',
  context_avail VARCHAR(255) NULL,
  dtmodified DATETIME NULL,
  imported_date DATETIME NULL,
  version VARCHAR(1000) NULL,
  last_run_date DATETIME NULL,
  last_run_duration BIGINT NULL,
  provider VARCHAR(1000) NULL,
  plugins_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_def_avail;
CREATE TABLE report_def_avail (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_def_pk1 INT NULL,
  work_ctx_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_def_tag;
CREATE TABLE report_def_tag (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_def_pk1 INT NULL,
  tag_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_def_type;
CREATE TABLE report_def_type (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_def_pk1 INT NULL,
  name VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_param_reg;
CREATE TABLE report_param_reg (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_pk1 INT NULL,
  param_name VARCHAR(255) NULL,
  param_value LONGTEXT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_pub_ctx;
CREATE TABLE report_pub_ctx (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_pk1 INT NULL,
  work_ctx_pk1 INT NULL,
  incl_descendant_ind CHAR(1) DEFAULT 'N',
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_set;
CREATE TABLE report_set (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  owner VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_set_report;
CREATE TABLE report_set_report (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_set_pk1 INT NULL,
  report_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS report_tag;
CREATE TABLE report_tag (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  report_pk1 INT NULL,
  tag_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS sponsorships;
CREATE TABLE sponsorships (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tab_pk1 INT NULL,
  area_id VARCHAR(255) NULL,
  href VARCHAR(255) NULL,
  img VARCHAR(255) NULL,
  out_sourced_text LONGTEXT NULL,
  screen_shot VARCHAR(255) NULL,
  position INT NULL,
  img_height INT NULL,
  img_width INT NULL,
  type VARCHAR(32)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS theme;
CREATE TABLE theme (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  ext_ref VARCHAR(1000) NULL,
  default_ind CHAR(1) DEFAULT 'N',
  description VARCHAR(1000) NULL,
  tabstyle VARCHAR(255) NULL,
  tabalignment VARCHAR(255) NULL,
  framesize VARCHAR(255) NULL,
  iconset VARCHAR(255) NULL,
  coursenameusage VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS user_lms_integration;
CREATE TABLE user_lms_integration (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  lms_integrations_pk1 INT NULL,
  users_pk1 INT NULL,
  lms_username VARCHAR(1000) NULL,
  sourcedid_id VARCHAR(1000) NULL,
  sourcedid_source VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS virtual_hosts;
CREATE TABLE virtual_hosts (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME NULL,
  vhost VARCHAR(255) NULL,
  portal_options_banner_src VARCHAR(255) NULL,
  portal_options_banner_name VARCHAR(255) NULL,
  portal_options_banner_link VARCHAR(255) NULL,
  portal_src VARCHAR(255) NULL,
  display_hot_links CHAR(1) DEFAULT 'N',
  standard_support_link_ind CHAR(1) DEFAULT 'N',
  portal_options_support_link VARCHAR(255) NULL,
  homepage VARCHAR(255) NULL,
  portal_options_icon_set INT NULL,
  institution_roles_pk1 INT NULL,
  page_title VARCHAR(255) NULL,
  tab_alignment VARCHAR(255) NULL,
  tab_display_style VARCHAR(255) NULL,
  portal_row_height INT NULL,
  default_ind CHAR(1) DEFAULT 'N',
  courses_row_height INT NULL,
  name VARCHAR(255) NULL,
  gateway_src VARCHAR(255) NULL,
  theme_pk1 INT NULL,
  color_palette_pk1 INT NULL,
  coursenameusage VARCHAR(32)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_client;
CREATE TABLE ws_client (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  vendor_id VARCHAR(1000) NULL,
  program_id VARCHAR(1000) NULL,
  shared_secret VARCHAR(1000) NULL,
  description VARCHAR(1000) NULL,
  allow_reregister_ind CHAR(1) NULL,
  available_ind CHAR(1) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_ipfilter;
CREATE TABLE ws_ipfilter (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ws_service_pk1 INT NULL,
  ws_client_pk1 INT NULL,
  start_range VARCHAR(1000) NULL,
  end_range VARCHAR(1000) NULL,
  range_ind CHAR(1) NULL,
  exclude_ind VARCHAR(255) NULL,
  priority_order INT DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_onetime_passwords;
CREATE TABLE ws_onetime_passwords (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  password VARCHAR(1000) NULL,
  creation_time DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_operations;
CREATE TABLE ws_operations (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ws_service_pk1 INT DEFAULT 0,
  operation_name VARCHAR(1000) NULL,
  enabled_ind CHAR(1) NULL,
  auth_restriction_ind VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_service;
CREATE TABLE ws_service (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(1000) NULL,
  dtcreated DATETIME NULL,
  active_ind CHAR(1) NULL,
  ssl_required_ind CHAR(1) NULL,
  discoverable_ind CHAR(1) NULL,
  logging_ind VARCHAR(255) NULL,
  log_level VARCHAR(255) NULL,
  auth_restriction_ind VARCHAR(255) NULL,
  uploaded_ws_filename VARCHAR(1000) NULL,
  deleteable_ind CHAR(1) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_sessions;
CREATE TABLE ws_sessions (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  session_id VARCHAR(1000) NULL,
  last_modified DATETIME NULL,
  expiry_time DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ws_tool_entitlements;
CREATE TABLE ws_tool_entitlements (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ws_client_pk1 INT NULL,
  entitlement_uid VARCHAR(1000) NULL,
  `usage` VARCHAR(255) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DELIMITER //

DROP PROCEDURE IF EXISTS module_layout_cr//
CREATE PROCEDURE module_layout_cr(
  IN p_module_pk1 INT,
  IN p_layout_pk1 INT,
  IN p_column_number INT,
  IN p_position INT,
  IN p_manually_added_ind CHAR(1),
  IN p_minimized_ind CHAR(1),
  OUT p_pk1 INT)
BEGIN
  INSERT INTO module_layout (module_pk1, layout_pk1, column_number, position, manually_added_ind, minimized_ind)
  VALUES (p_module_pk1, p_layout_pk1, p_column_number, p_position, p_manually_added_ind, p_minimized_ind);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS module_module_group_cr//
CREATE PROCEDURE module_module_group_cr(
  IN p_module_group_pk1 INT,
  IN p_module_pk1 INT,
  OUT p_pk1 INT)
BEGIN
  INSERT INTO module_module_group (module_group_pk1, module_pk1)
  VALUES (p_module_group_pk1, p_module_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS module_type_cr//
CREATE PROCEDURE module_type_cr(
  IN p_plugins_pk1 INT,
  IN p_title VARCHAR(255),
  IN p_ext_ref VARCHAR(255),
  IN p_class VARCHAR(255),
  IN p_jsp_dir VARCHAR(255),
  IN p_view_jsp VARCHAR(255),
  IN p_edit_jsp VARCHAR(255),
  IN p_admin_jsp VARCHAR(255),
  IN p_ui_creatable_ind CHAR(1),
  IN p_enabled_ind CHAR(1),
  IN p_webapp_context VARCHAR(255),
  OUT p_pk1 INT)
BEGIN
  INSERT INTO module_type (plugins_pk1, title, ext_ref, class, jsp_dir, view_jsp, edit_jsp, admin_jsp, ui_creatable_ind, enabled_ind, webapp_context)
  VALUES (p_plugins_pk1, p_title, p_ext_ref, p_class, p_jsp_dir, p_view_jsp, p_edit_jsp, p_admin_jsp, p_ui_creatable_ind, p_enabled_ind, p_webapp_context);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS virtual_hosts_cr//
CREATE PROCEDURE virtual_hosts_cr(
  IN p_vhost VARCHAR(255),
  IN p_portal_options_banner_src VARCHAR(255),
  IN p_portal_options_banner_name VARCHAR(255),
  IN p_portal_options_banner_link VARCHAR(255),
  IN p_portal_src VARCHAR(255),
  IN p_display_hot_links CHAR(1),
  IN p_standard_support_link_ind CHAR(1),
  IN p_portal_options_support_link VARCHAR(255),
  IN p_homepage VARCHAR(255),
  IN p_portal_options_icon_set INT,
  IN p_institution_roles_pk1 INT,
  IN p_page_title VARCHAR(255),
  IN p_tab_alignment VARCHAR(255),
  IN p_tab_display_style VARCHAR(255),
  IN p_portal_row_height INT,
  IN p_default_ind CHAR(1),
  IN p_courses_row_height INT,
  IN p_name VARCHAR(255),
  IN p_gateway_src VARCHAR(255),
  IN p_theme_pk1 INT,
  IN p_color_palette_pk1 INT,
  IN p_coursenameusage VARCHAR(32),
  OUT p_pk1 INT)
BEGIN
  INSERT INTO virtual_hosts (vhost, portal_options_banner_src, portal_options_banner_name, portal_options_banner_link, portal_src, display_hot_links, standard_support_link_ind, portal_options_support_link, homepage, portal_options_icon_set, institution_roles_pk1, page_title, tab_alignment, tab_display_style, portal_row_height, default_ind, courses_row_height, name, gateway_src, theme_pk1, color_palette_pk1, coursenameusage)
  VALUES (p_vhost, p_portal_options_banner_src, p_portal_options_banner_name, p_portal_options_banner_link, p_portal_src, p_display_hot_links, p_standard_support_link_ind, p_portal_options_support_link, p_homepage, p_portal_options_icon_set, p_institution_roles_pk1, p_page_title, p_tab_alignment, p_tab_display_style, p_portal_row_height, p_default_ind, p_courses_row_height, p_name, p_gateway_src, p_theme_pk1, p_color_palette_pk1, p_coursenameusage);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS portal_extra_info_cr//
CREATE PROCEDURE portal_extra_info_cr(
  IN p_portal_viewer_pk1 INT,
  IN p_module_pk1 INT,
  IN p_folder_name VARCHAR(255),
  IN p_extra_info LONGTEXT,
  OUT p_pk1 INT)
BEGIN
  INSERT INTO portal_extra_info (portal_viewer_pk1, module_pk1, folder_name, extra_info)
  VALUES (p_portal_viewer_pk1, p_module_pk1, p_folder_name, p_extra_info);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS sponsorships_cr//
CREATE PROCEDURE sponsorships_cr(
  IN p_tab_pk1 INT,
  IN p_area_id VARCHAR(255),
  IN p_href VARCHAR(255),
  IN p_img VARCHAR(255),
  IN p_out_sourced_text LONGTEXT,
  IN p_screen_shot VARCHAR(255),
  IN p_position INT,
  IN p_img_height INT,
  IN p_img_width INT,
  IN p_type VARCHAR(32),
  OUT p_pk1 INT)
BEGIN
  INSERT INTO sponsorships (tab_pk1, area_id, href, img, out_sourced_text, screen_shot, position, img_height, img_width, type)
  VALUES (p_tab_pk1, p_area_id, p_href, p_img, p_out_sourced_text, p_screen_shot, p_position, p_img_height, p_img_width, p_type);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS channel_item_cr//
CREATE PROCEDURE channel_item_cr(
  IN p_channel_pk1 INT,
  IN p_title VARCHAR(255),
  IN p_url VARCHAR(255),
  IN p_search_field VARCHAR(255),
  IN p_description LONGTEXT,
  OUT p_pk1 INT)
BEGIN
  INSERT INTO channel_item (channel_pk1, title, url, search_field, description)
  VALUES (p_channel_pk1, p_title, p_url, p_search_field, p_description);
  SET p_pk1 = LAST_INSERT_ID();
END//

DROP PROCEDURE IF EXISTS channel_item_rm//
CREATE PROCEDURE channel_item_rm(IN p_p1 INT, IN p_channel_pk1 INT)
BEGIN
  DELETE FROM channel_item WHERE pk1 = p_p1 OR (p_p1 IS NULL AND channel_pk1 = p_channel_pk1);
END//

DROP PROCEDURE IF EXISTS virtual_hosts_rm//
CREATE PROCEDURE virtual_hosts_rm(IN p_p1 INT)
BEGIN
  DELETE FROM virtual_hosts WHERE pk1 = p_p1;
END//

DROP PROCEDURE IF EXISTS module_module_group_rm//
CREATE PROCEDURE module_module_group_rm(IN p_p1 INT, IN p_module_group_pk1 INT, IN p_module_pk1 INT)
BEGIN
  DELETE FROM module_module_group WHERE pk1 = p_p1 OR (p_p1 IS NULL AND module_pk1 = p_module_pk1
    AND (p_module_group_pk1 IS NULL OR module_group_pk1 = p_module_group_pk1));
END//

DROP PROCEDURE IF EXISTS module_type_rm//
CREATE PROCEDURE module_type_rm(IN p_p1 INT)
BEGIN
  DELETE FROM module_type WHERE pk1 = p_p1;
END//

DROP PROCEDURE IF EXISTS module_rm//
CREATE PROCEDURE module_rm(IN p_p1 INT)
BEGIN
  DELETE FROM module_layout WHERE module_pk1 = p_p1;
  DELETE FROM module_module_group WHERE module_pk1 = p_p1;
  DELETE FROM portal_extra_info WHERE module_pk1 = p_p1;
  DELETE FROM layout_family_req_module WHERE module_pk1 = p_p1;
  DELETE FROM module WHERE pk1 = p_p1;
END//

-- The module places of a layout that a user sees: those of modules in a module group for everyone
-- ('E') or for one of the user's roles ('R': primary or secondary institution role), each with
-- is_required (-1 when its layout family does not require the module), and the module_layout
-- columns under their own names (LayoutDbLoaderImpl reads them unaliased). The rows come back as a
-- result set: MariaDB has no cursor out parameter, so p_recordset stays NULL.
DROP PROCEDURE IF EXISTS get_default_module_layouts//
CREATE PROCEDURE get_default_module_layouts(
  IN p_p_users_pk1 INT,
  IN p_p_layout_pk1 INT,
  OUT p_p_recordset INT)
BEGIN
  SET p_p_recordset = NULL;
  SELECT IFNULL(lfrm.pk1, -1) is_required,
         ml.pk1, ml.module_pk1, ml.layout_pk1, ml.column_number, ml.position,
         ml.manually_added_ind, ml.minimized_ind
    FROM module_layout ml
    JOIN layout l ON ml.layout_pk1 = l.pk1 AND l.pk1 = p_p_layout_pk1
    LEFT JOIN layout_family_req_module lfrm
           ON ml.module_pk1 = lfrm.module_pk1 AND l.layout_family_pk1 = lfrm.layout_family_pk1
   WHERE EXISTS (SELECT 1 FROM module_module_group mmg
                   JOIN module_group mg ON mmg.module_group_pk1 = mg.pk1
                  WHERE mmg.module_pk1 = ml.module_pk1
                    AND (mg.module_group_type = 'E'
                         OR (mg.module_group_type = 'R' AND mg.institution_roles_pk1 IN
                             (SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = p_p_users_pk1
                              UNION SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = p_p_users_pk1))))
   ORDER BY ml.column_number, ml.position;
END//

-- Puts a module at a column and position of a layout: moves its row there, or adds one.
DROP PROCEDURE IF EXISTS save_module_layout//
CREATE PROCEDURE save_module_layout(
  IN p_layout_pk1 INT,
  IN p_module_pk1 INT,
  IN p_column_number INT,
  IN p_position INT)
BEGIN
  UPDATE module_layout SET column_number = p_column_number, position = p_position
   WHERE layout_pk1 = p_layout_pk1 AND module_pk1 = p_module_pk1;
  IF ROW_COUNT() = 0 THEN
    INSERT INTO module_layout (module_pk1, layout_pk1, column_number, position, manually_added_ind, minimized_ind)
    VALUES (p_module_pk1, p_layout_pk1, p_column_number, p_position, 'N', 'N');
  END IF;
END//

DELIMITER ;

-- The installation's default theme: ThemeManagerImpl.deleteThemeById hands the brands of a removed
-- theme to the theme whose ext_ref is as_default.
INSERT INTO theme (name, ext_ref, default_ind, description, tabstyle, tabalignment, framesize, iconset, coursenameusage)
  VALUES ('Default', 'as_default', 'Y', 'Default theme', 'roundCorners', 'left', 'large', NULL, 'N');

SET FOREIGN_KEY_CHECKS = 1;

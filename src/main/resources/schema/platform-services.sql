-- Platform services, default database bb_bb60: registries (release_number seeded for
-- the release check), locales, plug-ins and content handlers, sessions, queued tasks.
-- Re-runnable. Insert procedures take the mapped INPUT columns and return the new key (OUT).
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.

-- ===== registries =====
DROP TABLE IF EXISTS system_registry;
CREATE TABLE system_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(4000),
  permissions CHAR(1) DEFAULT 'Y',
  description VARCHAR(1000),
  UNIQUE KEY system_registry_key (registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO system_registry (registry_key, registry_value, permissions, description) VALUES
  ('release_number', '9.1.40071.3', 'N', 'release of the installed schema'),
  ('software_title', 'Learning System', 'N', 'product title shown in responses'),
  ('ovr_allow_guest', 'N', 'Y', 'guest login allowed (read at every login)');

DROP PROCEDURE IF EXISTS system_registry_cr;
DELIMITER //
CREATE PROCEDURE system_registry_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(4000),
                                    IN p_permissions CHAR(1), IN p_description VARCHAR(1000), OUT p_pk1 INT)
BEGIN
  INSERT INTO system_registry (registry_key, registry_value, permissions, description)
  VALUES (p_registry_key, p_registry_value, p_permissions, p_description);
  SET p_pk1 = LAST_INSERT_ID();
END //
DELIMITER ;

DROP TABLE IF EXISTS course_registry;
CREATE TABLE course_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(4000),
  crsmain_pk1 INT NOT NULL,
  crsmain_sos_id_pk2 INT DEFAULT 1,
  row_status INT DEFAULT 0,
  KEY course_registry_crs (crsmain_pk1, registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS user_registry;
CREATE TABLE user_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(255),
  users_pk1 INT NOT NULL,
  users_sos_id_pk2 INT DEFAULT 1,
  row_status INT DEFAULT 0,
  required_ind CHAR(1) DEFAULT 'N',
  registry_long_value LONGTEXT,
  KEY user_registry_user (users_pk1, registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS forum_registry;
CREATE TABLE forum_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(4000),
  forummain_pk1 INT,
  application VARCHAR(255),
  KEY forum_registry_forum (forummain_pk1, registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS files_registries;
CREATE TABLE files_registries (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(4000),
  files_pk1 INT NOT NULL,
  KEY files_registries_file (files_pk1, registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS course_registry_cr;
DROP PROCEDURE IF EXISTS course_registry_rm;
DROP PROCEDURE IF EXISTS user_registry_cr;
DROP PROCEDURE IF EXISTS user_registry_rm;
DROP PROCEDURE IF EXISTS forum_registry_cr;
DROP PROCEDURE IF EXISTS forum_registry_rm;
DROP PROCEDURE IF EXISTS files_registries_cr;
DROP PROCEDURE IF EXISTS files_registries_rm;
DELIMITER //
CREATE PROCEDURE course_registry_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(4000),
                                    IN p_crsmain_pk1 INT, IN p_crsmain_sos_id_pk2 INT, IN p_row_status INT,
                                    OUT p_pk1 INT)
BEGIN
  INSERT INTO course_registry (registry_key, registry_value, crsmain_pk1, crsmain_sos_id_pk2, row_status)
  VALUES (p_registry_key, p_registry_value, p_crsmain_pk1, COALESCE(p_crsmain_sos_id_pk2, 1), COALESCE(p_row_status, 0));
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE course_registry_rm(IN p_p1 INT)
BEGIN
  DELETE FROM course_registry WHERE pk1 = p_p1;
END //
CREATE PROCEDURE user_registry_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(255),
                                  IN p_users_pk1 INT, IN p_users_sos_id_pk2 INT, IN p_row_status INT,
                                  IN p_required_ind CHAR(1), IN p_registry_long_value LONGTEXT, OUT p_pk1 INT)
BEGIN
  INSERT INTO user_registry (registry_key, registry_value, users_pk1, users_sos_id_pk2, row_status,
                             required_ind, registry_long_value)
  VALUES (p_registry_key, p_registry_value, p_users_pk1, COALESCE(p_users_sos_id_pk2, 1), COALESCE(p_row_status, 0),
          COALESCE(p_required_ind, 'N'), p_registry_long_value);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE user_registry_rm(IN p_p1 INT)
BEGIN
  DELETE FROM user_registry WHERE pk1 = p_p1;
END //
CREATE PROCEDURE forum_registry_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(4000),
                                   IN p_forummain_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO forum_registry (registry_key, registry_value, forummain_pk1)
  VALUES (p_registry_key, p_registry_value, p_forummain_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE forum_registry_rm(IN p_p1 INT)
BEGIN
  DELETE FROM forum_registry WHERE pk1 = p_p1;
END //
CREATE PROCEDURE files_registries_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(4000),
                                     IN p_files_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO files_registries (registry_key, registry_value, files_pk1)
  VALUES (p_registry_key, p_registry_value, p_files_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE files_registries_rm(IN p_p1 INT)
BEGIN
  DELETE FROM files_registries WHERE pk1 = p_p1;
END //
DELIMITER ;

-- ===== locales =====
DROP TABLE IF EXISTS locales;
CREATE TABLE locales (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  locale VARCHAR(20) NOT NULL,
  name VARCHAR(255),
  alias VARCHAR(255),
  is_enabled_course CHAR(1) DEFAULT 'Y',
  is_enabled_organization CHAR(1) DEFAULT 'Y',
  is_enabled_user CHAR(1) DEFAULT 'Y',
  is_enabled CHAR(1) DEFAULT 'Y',
  is_default CHAR(1) DEFAULT 'N',
  is_editable CHAR(1) DEFAULT 'N',
  is_left_to_right CHAR(1) DEFAULT 'Y',
  bb_version VARCHAR(50),
  vendor_id VARCHAR(100),
  vendor_name VARCHAR(255),
  vendor_url VARCHAR(255),
  vendor_description VARCHAR(1000),
  version_major INT DEFAULT 0,
  version_minor INT DEFAULT 0,
  version_patch INT DEFAULT 0,
  UNIQUE KEY locales_locale (locale)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO locales (locale, name, alias, is_default, is_editable, bb_version, vendor_id, vendor_name)
VALUES ('en_US', 'locales.en_US.name', 'locales.en_US.alias', 'Y', 'N', '9.1.40071.3', 'bb', 'Platform');

DROP PROCEDURE IF EXISTS locales_cr;
DROP PROCEDURE IF EXISTS locales_rm;
DROP PROCEDURE IF EXISTS locales_ud;
DELIMITER //
CREATE PROCEDURE locales_cr(IN p_locale VARCHAR(20), IN p_name VARCHAR(255), IN p_alias VARCHAR(255),
    IN p_is_enabled_course CHAR(1), IN p_is_enabled_organization CHAR(1), IN p_is_enabled_user CHAR(1),
    IN p_is_enabled CHAR(1), IN p_is_default CHAR(1), IN p_is_editable CHAR(1), IN p_is_left_to_right CHAR(1),
    IN p_bb_version VARCHAR(50), IN p_vendor_id VARCHAR(100), IN p_vendor_name VARCHAR(255),
    IN p_vendor_url VARCHAR(255), IN p_vendor_description VARCHAR(1000),
    IN p_version_major INT, IN p_version_minor INT, IN p_version_patch INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO locales (locale, name, alias, is_enabled_course, is_enabled_organization, is_enabled_user,
                       is_enabled, is_default, is_editable, is_left_to_right, bb_version, vendor_id,
                       vendor_name, vendor_url, vendor_description, version_major, version_minor, version_patch)
  VALUES (p_locale, p_name, p_alias, p_is_enabled_course, p_is_enabled_organization, p_is_enabled_user,
          p_is_enabled, p_is_default, p_is_editable, p_is_left_to_right, p_bb_version, p_vendor_id,
          p_vendor_name, p_vendor_url, p_vendor_description, p_version_major, p_version_minor, p_version_patch);
  SET p_pk1 = LAST_INSERT_ID();
END //
-- deleteByLocale passes (id, locale) with the id null: the row goes by its key or by its locale.
CREATE PROCEDURE locales_rm(IN p_p1 INT, IN p_locale VARCHAR(20))
BEGIN
  DELETE FROM locales WHERE pk1 = p_p1 OR (p_p1 IS NULL AND locale = p_locale);
END //
-- BbLocaleDbPersisterImpl.update: the fields of BbLocaleUpdateDbMap, the row found by its key.
CREATE PROCEDURE locales_ud(IN p_pk1 INT, IN p_locale VARCHAR(20), IN p_name VARCHAR(255), IN p_alias VARCHAR(255),
    IN p_is_enabled_course CHAR(1), IN p_is_enabled_organization CHAR(1), IN p_is_enabled_user CHAR(1),
    IN p_is_enabled CHAR(1), IN p_is_default CHAR(1))
BEGIN
  UPDATE locales SET locale = p_locale, name = p_name, alias = p_alias, is_enabled_course = p_is_enabled_course,
         is_enabled_organization = p_is_enabled_organization, is_enabled_user = p_is_enabled_user,
         is_enabled = p_is_enabled, is_default = p_is_default
   WHERE pk1 = p_pk1;
END //
DELIMITER ;

-- ===== sessions =====
DROP TABLE IF EXISTS session_inds;
DROP TABLE IF EXISTS sessions;
CREATE TABLE sessions (
  session_id INT AUTO_INCREMENT PRIMARY KEY,
  user_id VARCHAR(100),
  md5 VARCHAR(64),
  secured_md5 VARCHAR(64),
  batch_uid VARCHAR(256),
  timestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
  one_time_token VARCHAR(64),
  user_id_pk1 INT,
  user_id_sos_id_pk2 INT,
  fingerprint VARCHAR(255),
  KEY sessions_md5 (md5)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE session_inds (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ind_name VARCHAR(255) NOT NULL,
  ind_value VARCHAR(4000),
  sesn_session_id INT NOT NULL,
  KEY session_inds_session (sesn_session_id, ind_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS sessions_cr;
DROP PROCEDURE IF EXISTS sessions_rm;
DROP PROCEDURE IF EXISTS session_inds_cr;
DROP PROCEDURE IF EXISTS session_inds_rm;
DELIMITER //
CREATE PROCEDURE sessions_cr(OUT p_session_id INT)
BEGIN
  INSERT INTO sessions (timestamp) VALUES (CURRENT_TIMESTAMP);
  SET p_session_id = LAST_INSERT_ID();
END //
CREATE PROCEDURE sessions_rm(IN p_p1 INT)
BEGIN
  DELETE FROM session_inds WHERE sesn_session_id = p_p1;
  DELETE FROM sessions WHERE session_id = p_p1;
END //
CREATE PROCEDURE session_inds_cr(IN p_ind_name VARCHAR(255), IN p_ind_value VARCHAR(4000),
                                 IN p_sesn_session_id INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO session_inds (ind_name, ind_value, sesn_session_id) VALUES (p_ind_name, p_ind_value, p_sesn_session_id);
  SET p_pk1 = LAST_INSERT_ID();
END //
-- a null name removes every key of the session
CREATE PROCEDURE session_inds_rm(IN p_ind_name VARCHAR(255), IN p_sesn_session_id INT)
BEGIN
  DELETE FROM session_inds
   WHERE sesn_session_id = p_sesn_session_id AND (p_ind_name IS NULL OR ind_name = p_ind_name);
END //
DELIMITER ;

-- ===== queued tasks =====
DROP TABLE IF EXISTS queued_tasks;
CREATE TABLE queued_tasks (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  title VARCHAR(1000),
  task_type CHAR(1) NOT NULL,
  status CHAR(1) NOT NULL DEFAULT 'W',
  users_pk1 INT,
  entry_node VARCHAR(255),
  process_node VARCHAR(255),
  start_date DATETIME,
  end_date DATETIME,
  arguments LONGTEXT,
  results LONGTEXT,
  KEY queued_tasks_status (status, dtcreated)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS queued_tasks_cr;
DROP PROCEDURE IF EXISTS queued_tasks_rm;
DROP PROCEDURE IF EXISTS get_next_task;
DELIMITER //
CREATE PROCEDURE queued_tasks_cr(IN p_title VARCHAR(1000), IN p_task_type CHAR(1), IN p_status CHAR(1),
    IN p_users_pk1 INT, IN p_entry_node VARCHAR(255), IN p_process_node VARCHAR(255),
    IN p_start_date DATETIME, IN p_end_date DATETIME, IN p_arguments LONGTEXT, IN p_results LONGTEXT,
    OUT p_pk1 INT)
BEGIN
  INSERT INTO queued_tasks (title, task_type, status, users_pk1, entry_node, process_node, start_date,
                            end_date, arguments, results)
  VALUES (p_title, p_task_type, COALESCE(p_status, 'W'), p_users_pk1, p_entry_node, p_process_node,
          p_start_date, p_end_date, p_arguments, p_results);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE queued_tasks_rm(IN p_p1 INT)
BEGIN
  DELETE FROM queued_tasks WHERE pk1 = p_p1;
END //
-- assigns the oldest waiting task to the calling node; null when none waits
CREATE PROCEDURE get_next_task(IN p_node_name VARCHAR(255), OUT p_pk1 INT)
BEGIN
  DECLARE v_pk1 INT DEFAULT NULL;
  START TRANSACTION;
  SELECT pk1 INTO v_pk1 FROM queued_tasks WHERE status = 'W' ORDER BY dtcreated, pk1 LIMIT 1 FOR UPDATE;
  IF v_pk1 IS NOT NULL THEN
    UPDATE queued_tasks SET status = 'A', process_node = p_node_name WHERE pk1 = v_pk1;
  END IF;
  COMMIT;
  SET p_pk1 = v_pk1;
END //
DELIMITER ;

-- ===== building blocks (plug-ins) and content handlers =====
DROP TABLE IF EXISTS content_handler_type;
DROP TABLE IF EXISTS content_handlers;
DROP TABLE IF EXISTS plugins;
CREATE TABLE plugins (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  handle VARCHAR(255),
  vendor_id VARCHAR(255),
  vendor_name VARCHAR(255),
  vendor_url VARCHAR(1000),
  vendor_description LONGTEXT,
  description VARCHAR(4000),
  default_locale VARCHAR(20),
  action_http_config VARCHAR(1000),
  action_http_remove VARCHAR(1000),
  permissions LONGTEXT,
  legacy_ui_ind CHAR(1) DEFAULT 'N',
  available_flag VARCHAR(50),
  default_on VARCHAR(50),
  deploy_type VARCHAR(50),
  version_major INT DEFAULT 0,
  version_minor INT DEFAULT 0,
  version_patch INT DEFAULT 0,
  bb_version_major INT DEFAULT 0,
  bb_version_minor INT DEFAULT 0,
  bb_version_patch INT DEFAULT 0,
  UNIQUE KEY plugins_vendor_handle (vendor_id, handle)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE content_handlers (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  handle VARCHAR(255) NOT NULL,
  action_http_create VARCHAR(1000),
  action_http_modify VARCHAR(1000),
  action_http_remove VARCHAR(1000),
  available_ind CHAR(1) DEFAULT 'Y',
  alignable_ind CHAR(1) DEFAULT 'N',
  can_copy_ind CHAR(1) DEFAULT 'N',
  icon_list VARCHAR(1000),
  icon_toolbar VARCHAR(1000),
  plugins_pk1 INT,
  proxy_tools_pk1 INT,
  action_http_view VARCHAR(1000),
  action_http_cpview VARCHAR(1000),
  application VARCHAR(255),
  UNIQUE KEY content_handlers_handle (handle)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE content_handler_type (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  content_handlers_pk1 INT NOT NULL,
  action_type VARCHAR(50),
  create_text VARCHAR(50),
  KEY content_handler_type_ch (content_handlers_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS content_handlers_cr;
DROP PROCEDURE IF EXISTS content_handlers_rm;
DROP PROCEDURE IF EXISTS plugins_cr;
DROP PROCEDURE IF EXISTS plugins_rm;
DROP PROCEDURE IF EXISTS set_plugin_available;
DELIMITER //
CREATE PROCEDURE plugins_cr(IN p_name VARCHAR(255), IN p_handle VARCHAR(255), IN p_vendor_id VARCHAR(255),
    IN p_vendor_name VARCHAR(255), IN p_vendor_url VARCHAR(1000), IN p_vendor_description LONGTEXT,
    IN p_description VARCHAR(4000), IN p_default_locale VARCHAR(20), IN p_action_http_config VARCHAR(1000),
    IN p_action_http_remove VARCHAR(1000), IN p_version_major INT, IN p_version_minor INT, IN p_version_patch INT,
    IN p_permissions LONGTEXT, IN p_legacy_ui_ind CHAR(1), IN p_available_flag VARCHAR(50),
    IN p_default_on VARCHAR(50), IN p_deploy_type VARCHAR(50), OUT p_pk1 INT)
BEGIN
  INSERT INTO plugins (name, handle, vendor_id, vendor_name, vendor_url, vendor_description, description,
      default_locale, action_http_config, action_http_remove, version_major, version_minor, version_patch,
      permissions, legacy_ui_ind, available_flag, default_on, deploy_type)
  VALUES (p_name, p_handle, p_vendor_id, p_vendor_name, p_vendor_url, p_vendor_description, p_description,
      p_default_locale, p_action_http_config, p_action_http_remove, p_version_major, p_version_minor,
      p_version_patch, p_permissions, p_legacy_ui_ind, p_available_flag, p_default_on, p_deploy_type);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE content_handlers_cr(IN p_name VARCHAR(255), IN p_handle VARCHAR(255),
    IN p_action_http_create VARCHAR(1000), IN p_action_http_modify VARCHAR(1000),
    IN p_action_http_remove VARCHAR(1000), IN p_available_ind CHAR(1), IN p_alignable_ind CHAR(1),
    IN p_can_copy_ind CHAR(1), IN p_icon_list VARCHAR(1000), IN p_icon_toolbar VARCHAR(1000),
    IN p_plugins_pk1 INT, IN p_proxy_tools_pk1 INT, IN p_action_http_view VARCHAR(1000),
    IN p_action_http_cpview VARCHAR(1000), IN p_application VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO content_handlers (name, handle, action_http_create, action_http_modify, action_http_remove,
      available_ind, alignable_ind, can_copy_ind, icon_list, icon_toolbar, plugins_pk1, proxy_tools_pk1,
      action_http_view, action_http_cpview, application)
  VALUES (p_name, p_handle, p_action_http_create, p_action_http_modify, p_action_http_remove,
      p_available_ind, p_alignable_ind, p_can_copy_ind, p_icon_list, p_icon_toolbar, p_plugins_pk1,
      p_proxy_tools_pk1, p_action_http_view, p_action_http_cpview, p_application);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE content_handlers_rm(IN p_p1 INT)
BEGIN
  DELETE FROM content_handler_type WHERE content_handlers_pk1 = p_p1;
  DELETE FROM content_handlers WHERE pk1 = p_p1;
END //
-- removes the plug-in's content handlers; a full delete removes the plug-in row too
CREATE PROCEDURE plugins_rm(IN p_p1 INT, IN p_full_delete CHAR(1))
BEGIN
  DELETE FROM content_handler_type
   WHERE content_handlers_pk1 IN (SELECT pk1 FROM content_handlers WHERE plugins_pk1 = p_p1);
  DELETE FROM content_handlers WHERE plugins_pk1 = p_p1;
  IF p_full_delete = 'Y' THEN
    DELETE FROM plugins WHERE pk1 = p_p1;
  END IF;
END //
CREATE PROCEDURE set_plugin_available(IN p_pk1 INT, IN p_status VARCHAR(50))
BEGIN
  UPDATE plugins SET available_flag = p_status WHERE pk1 = p_pk1;
END //
DELIMITER ;


-- Communication: tables, and the <table>_cr / <table>_rm procedures that the
-- persisters call, with the columns their DbMaps name. MariaDB; re-runnable.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.
-- A _rm procedure that a caller also calls by another column (a forum's messages, a conference
-- owner's conferences, ...) declares that column too and deletes the rows the parameters given
-- select.

DROP TABLE IF EXISTS tag;
DROP TABLE IF EXISTS msg_tag;
DROP TABLE IF EXISTS conference_owner;
DROP TABLE IF EXISTS conference_main;
DROP TABLE IF EXISTS forum_main;
DROP TABLE IF EXISTS msg_main;
DROP TABLE IF EXISTS msg_attachment;
DROP TABLE IF EXISTS msg_label;
DROP TABLE IF EXISTS user_forum_settings;
DROP TABLE IF EXISTS user_msg_state;
DROP TABLE IF EXISTS announcements;
DROP TABLE IF EXISTS calendar;
DROP TABLE IF EXISTS addressbook;
DROP TABLE IF EXISTS collab_session;
DROP TABLE IF EXISTS collab_archive_descriptor;
DROP TABLE IF EXISTS vc_server;
DROP TABLE IF EXISTS blogs;
DROP TABLE IF EXISTS blog_entry;
DROP TABLE IF EXISTS blog_comment;
DROP TABLE IF EXISTS blog_entry_files;
DROP TABLE IF EXISTS blog_entry_user_status;
DROP TABLE IF EXISTS eud_item;
DROP TABLE IF EXISTS eud_item_recipient;
DROP TABLE IF EXISTS eud_item_role;
DROP TABLE IF EXISTS eud_item_group;
DROP TABLE IF EXISTS eud_general_setting;
DROP TABLE IF EXISTS eud_method_setting;
DROP TABLE IF EXISTS eud_distributor_setting;
CREATE TABLE tag (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  tag_value VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE msg_tag (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  msgmain_pk1 INT,
  tag_pk1 INT,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE conference_owner (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  owner_table VARCHAR(64),
  owner_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE conference_main (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  conference_owner_pk1 INT,
  available_ind CHAR(1),
  order_num INT,
  name VARCHAR(255),
  icon VARCHAR(512),
  description LONGTEXT,
  text_format_type CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE forum_main (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  confmain_pk1 INT,
  order_num INT,
  name VARCHAR(255),
  description LONGTEXT,
  text_format_type CHAR(1),
  available_ind CHAR(1),
  start_date DATETIME,
  end_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE msg_main (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  posted_date DATETIME,
  last_edit_date DATETIME,
  users_pk1 INT,
  forummain_pk1 INT,
  msgmain_pk1 INT,
  cartrg_flag CHAR(1),
  post_as_annon_ind CHAR(1),
  thread_locked CHAR(1),
  hit_count INT,
  posted_name VARCHAR(255),
  subject VARCHAR(255),
  body_length INT,
  msg_text LONGTEXT,
  text_format_type CHAR(1),
  linkrefid VARCHAR(255),
  lifecycle VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE msg_attachment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  msgmain_pk1 INT,
  attachment VARCHAR(512),
  m_size BIGINT,
  msg_has_embeds CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE msg_label (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  msgmain_pk1 INT,
  label VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE user_forum_settings (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  forummain_pk1 INT,
  srch_sort VARCHAR(255),
  msg_sort VARCHAR(255),
  alias VARCHAR(255),
  subscribed_ind VARCHAR(255),
  forum_role VARCHAR(64),
  dt_last_visit DATETIME,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE user_msg_state (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  msgmain_pk1 INT,
  users_pk1 INT,
  important_ind VARCHAR(255),
  msg_read_count INT,
  rating INT,
  subscribed_ind VARCHAR(255),
  read_state_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE announcements (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  crsmain_pk1 INT,
  subject VARCHAR(255),
  start_date DATETIME,
  end_date DATETIME,
  permanent_ind CHAR(1),
  announcement LONGTEXT,
  text_format_type CHAR(1),
  order_num INT,
  subject_color VARCHAR(255),
  announcement_type VARCHAR(64),
  show_on_login CHAR(1),
  show_on_courses CHAR(1),
  push_notify CHAR(1),
  last_sms_date DATETIME,
  last_t2v_date DATETIME,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE calendar (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  users_pk1 INT,
  crsmain_pk1 INT,
  event_type VARCHAR(64),
  subject VARCHAR(255),
  message LONGTEXT,
  text_format_type CHAR(1),
  start_date DATETIME,
  end_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE addressbook (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  users_pk1 INT,
  title VARCHAR(255),
  firstname VARCHAR(255),
  middlename VARCHAR(255),
  lastname VARCHAR(255),
  email VARCHAR(255),
  job_title VARCHAR(255),
  company VARCHAR(255),
  department VARCHAR(255),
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
  webpage VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE collab_session (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  scheduled_start_date DATETIME,
  scheduled_end_date DATETIME,
  is_available CHAR(1),
  collab_tool_pk1 INT,
  crsmain_pk1 INT,
  groups_pk1 INT,
  vc_server_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE collab_archive_descriptor (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  collab_session_pk1 INT,
  create_date DATETIME,
  end_date DATETIME,
  title VARCHAR(255),
  file_size_bytes INT,
  is_available CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE vc_server (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  host VARCHAR(255),
  tcp_port INT,
  http_port INT,
  online_ind CHAR(1),
  https_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE blogs (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT,
  groups_pk1 INT,
  available_ind CHAR(1),
  journal_ind CHAR(1),
  allow_anonymous_ind CHAR(1),
  title VARCHAR(255),
  description LONGTEXT,
  text_format_type CHAR(1),
  entry_modified_date DATETIME,
  comment_modified_date DATETIME,
  type VARCHAR(64),
  index_type VARCHAR(64),
  allow_mod_entry CHAR(1),
  allow_mod_comments CHAR(1),
  viewable_by_all CHAR(1),
  update_date DATETIME,
  start_date DATETIME,
  end_date DATETIME,
  allow_grading CHAR(1),
  grade_handle VARCHAR(255),
  group_attempt_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE blog_entry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(255),
  description LONGTEXT,
  text_format_type CHAR(1),
  blog_pk1 INT,
  creator_user_id INT,
  anonymous_ind CHAR(1),
  comment_modified_date DATETIME,
  comment_added_date DATETIME,
  status VARCHAR(64),
  creation_date DATETIME,
  update_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE blog_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  description LONGTEXT,
  blog_entry_pk1 INT,
  creator_user_id INT,
  anonymous_ind CHAR(1),
  creation_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE blog_entry_files (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  files_pk1 INT,
  blog_entry_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE blog_entry_user_status (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  blog_entry_pk1 INT,
  course_users_pk1 INT,
  entry_last_seen_date DATETIME,
  comment_last_seen_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_item (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  parent_id VARCHAR(255),
  start_date DATETIME,
  end_date DATETIME,
  dtcreated DATETIME,
  type VARCHAR(64),
  title VARCHAR(255),
  owner_pk1 INT,
  crs_contents_pk1 INT,
  parent_content_pk1 INT,
  crsmain_pk1 INT,
  source_id VARCHAR(255),
  source_type VARCHAR(255),
  event_type VARCHAR(255),
  due_date DATETIME,
  data_pending_ind CHAR(1),
  can_replace_ind CHAR(1),
  important_ind CHAR(1),
  override_setting_ind CHAR(1),
  default_receiver_status VARCHAR(64),
  default_sender_status VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_item_recipient (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  user_pk1 INT,
  eud_item_pk1 INT,
  group_pk1 INT,
  status VARCHAR(64),
  type VARCHAR(64),
  uuid VARCHAR(255),
  reminded_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_item_role (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  eud_item_pk1 INT,
  type VARCHAR(64),
  entitlement_entitlement_uid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_item_group (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  eud_item_pk1 INT,
  groups_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_general_setting (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  owner_pk1 INT,
  setting_level VARCHAR(64),
  attribute_name VARCHAR(255),
  attribute_value VARCHAR(255),
  can_user_change_ind CHAR(1),
  context_type VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_method_setting (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  owner_pk1 INT,
  crsmain_pk1 INT,
  source_type VARCHAR(255),
  event_type VARCHAR(255),
  method_type VARCHAR(255),
  can_user_change_ind CHAR(1),
  enabled_ind CHAR(1),
  context_type VARCHAR(64),
  setting_level VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE eud_distributor_setting (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  user_pk1 INT,
  distributor VARCHAR(255),
  enabled_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE UNIQUE INDEX tag_value_ak ON tag (tag_value);

-- The conferences of each course: its own (owner COURSE_MAIN) and those of its groups (owner GROUPS).
-- Read by ForumDbLoaderImpl and MessageDbLoaderImpl.
CREATE OR REPLACE VIEW conference_by_course AS
  SELECT c.pk1 AS conference_pk1, o.owner_pk1 AS course_pk1
    FROM conference_main c JOIN conference_owner o ON o.pk1 = c.conference_owner_pk1
   WHERE o.owner_table = 'COURSE_MAIN'
  UNION ALL
  SELECT c.pk1, g.crsmain_pk1
    FROM conference_main c JOIN conference_owner o ON o.pk1 = c.conference_owner_pk1
    JOIN groups g ON g.pk1 = o.owner_pk1
   WHERE o.owner_table = 'GROUPS';

DELIMITER //
DROP PROCEDURE IF EXISTS announcements_cr //
CREATE PROCEDURE announcements_cr(IN p_users_pk1 INT, IN p_crsmain_pk1 INT, IN p_subject VARCHAR(255), IN p_start_date DATETIME, IN p_end_date DATETIME, IN p_permanent_ind CHAR(1), IN p_announcement LONGTEXT, IN p_text_format_type CHAR(1), IN p_order_num INT, IN p_subject_color VARCHAR(255), IN p_announcement_type VARCHAR(64), IN p_show_on_login CHAR(1), IN p_show_on_courses CHAR(1), IN p_push_notify CHAR(1), IN p_last_sms_date DATETIME, IN p_last_t2v_date DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO announcements (users_pk1, crsmain_pk1, subject, start_date, end_date, permanent_ind, announcement, text_format_type, order_num, subject_color, announcement_type, show_on_login, show_on_courses, push_notify, last_sms_date, last_t2v_date, dtcreated, dtmodified)
    VALUES (p_users_pk1, p_crsmain_pk1, p_subject, p_start_date, p_end_date, p_permanent_ind, p_announcement, p_text_format_type, COALESCE(p_order_num, (SELECT COALESCE(MAX(x.order_num), 0) + 1 FROM announcements x)), p_subject_color, p_announcement_type, p_show_on_login, p_show_on_courses, p_push_notify, p_last_sms_date, p_last_t2v_date, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS calendar_cr //
CREATE PROCEDURE calendar_cr(IN p_users_pk1 INT, IN p_crsmain_pk1 INT, IN p_event_type VARCHAR(64), IN p_subject VARCHAR(255), IN p_message LONGTEXT, IN p_text_format_type CHAR(1), IN p_start_date DATETIME, IN p_end_date DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO calendar (users_pk1, crsmain_pk1, event_type, subject, message, text_format_type, start_date, end_date, dtmodified)
    VALUES (p_users_pk1, p_crsmain_pk1, p_event_type, p_subject, p_message, p_text_format_type, p_start_date, p_end_date, NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS conference_owner_cr //
CREATE PROCEDURE conference_owner_cr(IN p_owner_table VARCHAR(64), IN p_owner_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO conference_owner (owner_table, owner_pk1, dtcreated, dtmodified)
    VALUES (p_owner_table, p_owner_pk1, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS conference_main_cr //
CREATE PROCEDURE conference_main_cr(IN p_conference_owner_pk1 INT, IN p_available_ind CHAR(1), IN p_order_num INT, IN p_name VARCHAR(255), IN p_icon VARCHAR(512), IN p_description LONGTEXT, IN p_text_format_type CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO conference_main (conference_owner_pk1, available_ind, order_num, name, icon, description, text_format_type, dtcreated, dtmodified)
    VALUES (p_conference_owner_pk1, p_available_ind, COALESCE(p_order_num, (SELECT COALESCE(MAX(x.order_num), 0) + 1 FROM conference_main x)), p_name, p_icon, p_description, p_text_format_type, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS forum_main_cr //
CREATE PROCEDURE forum_main_cr(IN p_confmain_pk1 INT, IN p_order_num INT, IN p_name VARCHAR(255), IN p_description LONGTEXT, IN p_text_format_type CHAR(1), IN p_available_ind CHAR(1), IN p_start_date DATETIME, IN p_end_date DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO forum_main (confmain_pk1, order_num, name, description, text_format_type, available_ind, start_date, end_date, dtcreated, dtmodified)
    VALUES (p_confmain_pk1, COALESCE(p_order_num, (SELECT COALESCE(MAX(x.order_num), 0) + 1 FROM forum_main x WHERE x.confmain_pk1 = p_confmain_pk1)), p_name, p_description, p_text_format_type, p_available_ind, p_start_date, p_end_date, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS msg_main_cr //
CREATE PROCEDURE msg_main_cr(IN p_posted_date DATETIME, IN p_last_edit_date DATETIME, IN p_users_pk1 INT, IN p_forummain_pk1 INT, IN p_msgmain_pk1 INT, IN p_cartrg_flag CHAR(1), IN p_post_as_annon_ind CHAR(1), IN p_thread_locked CHAR(1), IN p_hit_count INT, IN p_posted_name VARCHAR(255), IN p_subject VARCHAR(255), IN p_body_length INT, IN p_msg_text LONGTEXT, IN p_text_format_type CHAR(1), IN p_linkrefid VARCHAR(255), IN p_lifecycle VARCHAR(64), OUT p_pk1 INT)
BEGIN
  INSERT INTO msg_main (posted_date, last_edit_date, users_pk1, forummain_pk1, msgmain_pk1, cartrg_flag, post_as_annon_ind, thread_locked, hit_count, posted_name, subject, body_length, msg_text, text_format_type, linkrefid, lifecycle, dtcreated, dtmodified)
    VALUES (p_posted_date, p_last_edit_date, p_users_pk1, p_forummain_pk1, p_msgmain_pk1, p_cartrg_flag, p_post_as_annon_ind, p_thread_locked, p_hit_count, p_posted_name, p_subject, p_body_length, p_msg_text, p_text_format_type, p_linkrefid, p_lifecycle, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS msg_attachment_cr //
CREATE PROCEDURE msg_attachment_cr(IN p_msgmain_pk1 INT, IN p_attachment VARCHAR(512), IN p_m_size BIGINT, IN p_msg_has_embeds CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO msg_attachment (msgmain_pk1, attachment, m_size, msg_has_embeds, dtcreated)
    VALUES (p_msgmain_pk1, p_attachment, p_m_size, p_msg_has_embeds, NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS msg_label_cr //
CREATE PROCEDURE msg_label_cr(IN p_msgmain_pk1 INT, IN p_label VARCHAR(255), OUT p_pk1 INT)
BEGIN
  INSERT INTO msg_label (msgmain_pk1, label, dtcreated, dtmodified)
    VALUES (p_msgmain_pk1, p_label, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS user_forum_settings_cr //
CREATE PROCEDURE user_forum_settings_cr(IN p_users_pk1 INT, IN p_forummain_pk1 INT, IN p_srch_sort VARCHAR(255), IN p_msg_sort VARCHAR(255), IN p_alias VARCHAR(255), IN p_subscribed_ind VARCHAR(255), IN p_forum_role VARCHAR(64), IN p_dt_last_visit DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO user_forum_settings (users_pk1, forummain_pk1, srch_sort, msg_sort, alias, subscribed_ind, forum_role, dt_last_visit, dtcreated, dtmodified)
    VALUES (p_users_pk1, p_forummain_pk1, p_srch_sort, p_msg_sort, p_alias, p_subscribed_ind, p_forum_role, p_dt_last_visit, NOW(), NOW());
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS user_msg_state_cr //
CREATE PROCEDURE user_msg_state_cr(IN p_msgmain_pk1 INT, IN p_users_pk1 INT, IN p_important_ind VARCHAR(255), IN p_msg_read_count INT, IN p_rating INT, IN p_subscribed_ind VARCHAR(255), IN p_read_state_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO user_msg_state (msgmain_pk1, users_pk1, important_ind, msg_read_count, rating, subscribed_ind, read_state_ind)
    VALUES (p_msgmain_pk1, p_users_pk1, p_important_ind, p_msg_read_count, p_rating, p_subscribed_ind, p_read_state_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS collab_session_cr //
CREATE PROCEDURE collab_session_cr(IN p_title VARCHAR(255), IN p_scheduled_start_date DATETIME, IN p_scheduled_end_date DATETIME, IN p_is_available CHAR(1), IN p_collab_tool_pk1 INT, IN p_crsmain_pk1 INT, IN p_groups_pk1 INT, IN p_vc_server_pk1 INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO collab_session (title, scheduled_start_date, scheduled_end_date, is_available, collab_tool_pk1, crsmain_pk1, groups_pk1, vc_server_pk1)
    VALUES (p_title, p_scheduled_start_date, p_scheduled_end_date, p_is_available, p_collab_tool_pk1, p_crsmain_pk1, p_groups_pk1, p_vc_server_pk1);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS collab_archive_descriptor_cr //
CREATE PROCEDURE collab_archive_descriptor_cr(IN p_collab_session_pk1 INT, IN p_create_date DATETIME, IN p_end_date DATETIME, IN p_title VARCHAR(255), IN p_file_size_bytes INT, IN p_is_available CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO collab_archive_descriptor (collab_session_pk1, create_date, end_date, title, file_size_bytes, is_available)
    VALUES (p_collab_session_pk1, p_create_date, p_end_date, p_title, p_file_size_bytes, p_is_available);
  SET p_pk1 = LAST_INSERT_ID();
END //
DROP PROCEDURE IF EXISTS vc_server_cr //
CREATE PROCEDURE vc_server_cr(IN p_host VARCHAR(255), IN p_tcp_port INT, IN p_http_port INT, IN p_online_ind CHAR(1), IN p_https_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO vc_server (host, tcp_port, http_port, online_ind, https_ind)
    VALUES (p_host, p_tcp_port, p_http_port, p_online_ind, p_https_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

-- <table>_rm: delete by primary key or by the other key a caller passes (see the head of this file),
-- with the rows that hang off it
DROP PROCEDURE IF EXISTS msg_main_rm //
CREATE PROCEDURE msg_main_rm(IN p_p1 INT, IN p_forummain_pk1 INT)
BEGIN
  DROP TEMPORARY TABLE IF EXISTS tmp_msg_rm;
  CREATE TEMPORARY TABLE tmp_msg_rm (pk1 INT PRIMARY KEY);
  INSERT INTO tmp_msg_rm SELECT pk1 FROM msg_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND forummain_pk1 = p_forummain_pk1);
  REPEAT
    INSERT IGNORE INTO tmp_msg_rm SELECT m.pk1 FROM msg_main m WHERE m.msgmain_pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  UNTIL ROW_COUNT() = 0 END REPEAT;
  DELETE FROM msg_attachment WHERE msgmain_pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  DELETE FROM msg_label WHERE msgmain_pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  DELETE FROM msg_tag WHERE msgmain_pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  DELETE FROM user_msg_state WHERE msgmain_pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  DELETE FROM msg_main WHERE pk1 IN (SELECT pk1 FROM tmp_msg_rm);
  DROP TEMPORARY TABLE tmp_msg_rm;
END //
DROP PROCEDURE IF EXISTS forum_main_rm //
CREATE PROCEDURE forum_main_rm(IN p_p1 INT, IN p_confmain_pk1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_forum INT;
  DECLARE c_forums CURSOR FOR SELECT pk1 FROM forum_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND confmain_pk1 = p_confmain_pk1);
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  OPEN c_forums;
  forums: LOOP
    FETCH c_forums INTO v_forum;
    IF v_done = 1 THEN LEAVE forums; END IF;
    DELETE FROM msg_attachment WHERE msgmain_pk1 IN (SELECT pk1 FROM msg_main WHERE forummain_pk1 = v_forum);
    DELETE FROM msg_label WHERE msgmain_pk1 IN (SELECT pk1 FROM msg_main WHERE forummain_pk1 = v_forum);
    DELETE FROM msg_tag WHERE msgmain_pk1 IN (SELECT pk1 FROM msg_main WHERE forummain_pk1 = v_forum);
    DELETE FROM user_msg_state WHERE msgmain_pk1 IN (SELECT pk1 FROM msg_main WHERE forummain_pk1 = v_forum);
    DELETE FROM msg_main WHERE forummain_pk1 = v_forum;
    DELETE FROM user_forum_settings WHERE forummain_pk1 = v_forum;
    DELETE FROM forum_registry WHERE forummain_pk1 = v_forum;
    DELETE FROM forum_main WHERE pk1 = v_forum;
  END LOOP;
  CLOSE c_forums;
END //
DROP PROCEDURE IF EXISTS conference_main_rm //
CREATE PROCEDURE conference_main_rm(IN p_p1 INT, IN p_conference_owner_pk1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_conference INT;
  DECLARE c_conferences CURSOR FOR SELECT pk1 FROM conference_main
   WHERE pk1 = p_p1 OR (p_p1 IS NULL AND conference_owner_pk1 = p_conference_owner_pk1);
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  OPEN c_conferences;
  conferences: LOOP
    FETCH c_conferences INTO v_conference;
    IF v_done = 1 THEN LEAVE conferences; END IF;
    CALL forum_main_rm(NULL, v_conference);
    DELETE FROM conference_main WHERE pk1 = v_conference;
  END LOOP;
  CLOSE c_conferences;
END //
DROP PROCEDURE IF EXISTS collab_session_rm //
CREATE PROCEDURE collab_session_rm(IN p_p1 INT)
BEGIN
  DELETE FROM collab_archive_descriptor WHERE collab_session_pk1 = p_p1;
  DELETE FROM collab_session WHERE pk1 = p_p1;
END //
-- notification housekeeping (NotificationItemDAO)
DROP PROCEDURE IF EXISTS eud_due_notif_housekeeping //
CREATE PROCEDURE eud_due_notif_housekeeping(IN p_v_overdue_event_type VARCHAR(255), IN p_v_due_event_type VARCHAR(255))
BEGIN
  -- a due notification whose due date has passed becomes an overdue one
  UPDATE eud_item SET event_type = p_v_overdue_event_type
    WHERE event_type = p_v_due_event_type AND due_date < NOW();
END //
DROP PROCEDURE IF EXISTS eud_stale_data_rm //
CREATE PROCEDURE eud_stale_data_rm()
BEGIN
  -- recipients the user deleted or that were neutered, and every recipient of an ended item
  DELETE FROM eud_item_recipient WHERE status IN ('D', 'Z')
    OR eud_item_pk1 IN (SELECT pk1 FROM eud_item WHERE end_date < NOW());
  DELETE FROM eud_item_role WHERE eud_item_pk1 NOT IN (SELECT eud_item_pk1 FROM eud_item_recipient);
  DELETE FROM eud_item_group WHERE eud_item_pk1 NOT IN (SELECT eud_item_pk1 FROM eud_item_recipient);
  DELETE FROM eud_item WHERE pk1 NOT IN (SELECT eud_item_pk1 FROM eud_item_recipient);
END //
DROP PROCEDURE IF EXISTS conference_owner_rm //
CREATE PROCEDURE conference_owner_rm(IN p_p1 INT, IN p_owner_table VARCHAR(50), IN p_owner_pk1 INT)
BEGIN
  DELETE FROM conference_owner WHERE pk1 = p_p1 OR (p_p1 IS NULL AND owner_pk1 = p_owner_pk1
    AND (p_owner_table IS NULL OR owner_table = p_owner_table));
END //
DROP PROCEDURE IF EXISTS msg_attachment_rm //
CREATE PROCEDURE msg_attachment_rm(IN p_p1 INT, IN p_msgmain_pk1 INT)
BEGIN
  DELETE FROM msg_attachment WHERE pk1 = p_p1 OR (p_p1 IS NULL AND msgmain_pk1 = p_msgmain_pk1);
END //
DROP PROCEDURE IF EXISTS msg_label_rm //
CREATE PROCEDURE msg_label_rm(IN p_p1 INT, IN p_msgmain_pk1 INT)
BEGIN
  DELETE FROM msg_label WHERE pk1 = p_p1 OR (p_p1 IS NULL AND msgmain_pk1 = p_msgmain_pk1);
END //
DROP PROCEDURE IF EXISTS user_forum_settings_rm //
CREATE PROCEDURE user_forum_settings_rm(IN p_p1 INT)
BEGIN
  DELETE FROM user_forum_settings WHERE pk1 = p_p1;
END //
DROP PROCEDURE IF EXISTS user_msg_state_rm //
CREATE PROCEDURE user_msg_state_rm(IN p_p1 INT, IN p_msgmain_pk1 INT, IN p_users_pk1 INT)
BEGIN
  DELETE FROM user_msg_state WHERE pk1 = p_p1 OR (p_p1 IS NULL AND COALESCE(p_msgmain_pk1, p_users_pk1) IS NOT NULL
    AND (p_msgmain_pk1 IS NULL OR msgmain_pk1 = p_msgmain_pk1) AND (p_users_pk1 IS NULL OR users_pk1 = p_users_pk1));
END //
DROP PROCEDURE IF EXISTS announcements_rm //
CREATE PROCEDURE announcements_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM announcements WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
END //
DROP PROCEDURE IF EXISTS calendar_rm //
CREATE PROCEDURE calendar_rm(IN p_p1 INT)
BEGIN
  DELETE FROM calendar WHERE pk1 = p_p1;
END //
DROP PROCEDURE IF EXISTS collab_archive_descriptor_rm //
CREATE PROCEDURE collab_archive_descriptor_rm(IN p_p1 INT, IN p_collab_session_pk1 INT)
BEGIN
  DELETE FROM collab_archive_descriptor WHERE pk1 = p_p1 OR (p_p1 IS NULL AND collab_session_pk1 = p_collab_session_pk1);
END //
DROP PROCEDURE IF EXISTS vc_server_rm //
CREATE PROCEDURE vc_server_rm(IN p_p1 INT)
BEGIN
  DELETE FROM vc_server WHERE pk1 = p_p1;
END //
DELIMITER ;

-- The group file exchange (GroupFile, table "group_file_vw"): the files of a group, one row a
-- files row linked to the group by group_uploads. Here, not in users-courses-security.sql, because
-- the view needs the tables files and group_uploads of content-navigation-metadata.sql, which loads
-- after users-courses-security.sql.
CREATE OR REPLACE VIEW group_file_vw AS
  SELECT f.pk1, gu.course_users_pk1, gu.groups_pk1, gu.upload_date, f.file_size, f.file_name, f.link_name
  FROM group_uploads gu JOIN files f ON f.pk1 = gu.files_pk1;

-- A blog entry's files (BlogEntryFile, table "blog_entry_files_vw"): one row a blog_entry_files row
-- with the name, size and date of its files row (files is made in content-navigation-metadata.sql, as
-- for group_file_vw).
CREATE OR REPLACE VIEW blog_entry_files_vw AS
  SELECT bef.pk1, bef.blog_entry_pk1, bef.files_pk1, f.file_name, f.link_name, f.file_size, f.dtmodified
  FROM blog_entry_files bef JOIN files f ON f.pk1 = bef.files_pk1;

DELIMITER //
-- Marks a whole thread (the top message and every reply below it) read or unread for a user
-- (UserMsgStateDbPersister.updateThreadReadStatusByTopMsgId); marking read makes the states the user
-- has no row for yet, as updateReadStatusByMsgId does for one message.
DROP PROCEDURE IF EXISTS thread_update_read_state //
CREATE PROCEDURE thread_update_read_state(IN p_msg_pk1 INT, IN p_usr_pk1 INT, IN p_read_state CHAR(1))
BEGIN
  DROP TEMPORARY TABLE IF EXISTS tmp_thread_msg;
  CREATE TEMPORARY TABLE tmp_thread_msg (pk1 INT PRIMARY KEY);
  INSERT INTO tmp_thread_msg (pk1)
    WITH RECURSIVE thread_msg (pk1) AS (
      SELECT pk1 FROM msg_main WHERE pk1 = p_msg_pk1
      UNION ALL
      SELECT m.pk1 FROM msg_main m JOIN thread_msg t ON m.msgmain_pk1 = t.pk1)
    SELECT pk1 FROM thread_msg;
  UPDATE user_msg_state SET read_state_ind = p_read_state
    WHERE users_pk1 = p_usr_pk1 AND msgmain_pk1 IN (SELECT pk1 FROM tmp_thread_msg);
  IF p_read_state = 'Y' THEN
    INSERT INTO user_msg_state (msgmain_pk1, users_pk1, important_ind, msg_read_count, rating, subscribed_ind, read_state_ind)
      SELECT t.pk1, p_usr_pk1, 'N', 0, 0, 'N', 'Y' FROM tmp_thread_msg t
      WHERE NOT EXISTS (SELECT 1 FROM user_msg_state s WHERE s.msgmain_pk1 = t.pk1 AND s.users_pk1 = p_usr_pk1);
  END IF;
  DROP TEMPORARY TABLE tmp_thread_msg;
END //
DELIMITER ;

-- Persisters: repositioning of announcements, conferences and forums, a message's lifecycle
-- and thread lock, and the single forum copy.
DELIMITER //
-- Repositioning: the row takes the new position among its siblings, the others in between move by
-- one. Announcements are ordered within their course (system ones, no course, among themselves),
-- conferences within their owner, forums within their conference.
DROP PROCEDURE IF EXISTS reposition_announcements //
CREATE PROCEDURE reposition_announcements(IN p_announcements_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope INT;
  SELECT order_num, crsmain_pk1 INTO v_old, v_scope FROM announcements WHERE pk1 = p_announcements_pk1;
  IF p_new_position > v_old THEN
    UPDATE announcements x SET x.order_num = x.order_num - 1 WHERE x.order_num > v_old AND x.order_num <= p_new_position AND x.crsmain_pk1 <=> v_scope AND x.pk1 <> p_announcements_pk1;
  ELSE
    UPDATE announcements x SET x.order_num = x.order_num + 1 WHERE x.order_num >= p_new_position AND x.order_num < v_old AND x.crsmain_pk1 <=> v_scope AND x.pk1 <> p_announcements_pk1;
  END IF;
  UPDATE announcements SET order_num = p_new_position, dtmodified = NOW() WHERE pk1 = p_announcements_pk1;
END //
DROP PROCEDURE IF EXISTS reposition_conference_main //
CREATE PROCEDURE reposition_conference_main(IN p_confmain_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope INT;
  SELECT order_num, conference_owner_pk1 INTO v_old, v_scope FROM conference_main WHERE pk1 = p_confmain_pk1;
  IF p_new_position > v_old THEN
    UPDATE conference_main x SET x.order_num = x.order_num - 1 WHERE x.order_num > v_old AND x.order_num <= p_new_position AND x.conference_owner_pk1 <=> v_scope AND x.pk1 <> p_confmain_pk1;
  ELSE
    UPDATE conference_main x SET x.order_num = x.order_num + 1 WHERE x.order_num >= p_new_position AND x.order_num < v_old AND x.conference_owner_pk1 <=> v_scope AND x.pk1 <> p_confmain_pk1;
  END IF;
  UPDATE conference_main SET order_num = p_new_position, dtmodified = NOW() WHERE pk1 = p_confmain_pk1;
END //
DROP PROCEDURE IF EXISTS reposition_forum_main //
CREATE PROCEDURE reposition_forum_main(IN p_forummain_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_scope INT;
  SELECT order_num, confmain_pk1 INTO v_old, v_scope FROM forum_main WHERE pk1 = p_forummain_pk1;
  IF p_new_position > v_old THEN
    UPDATE forum_main x SET x.order_num = x.order_num - 1 WHERE x.order_num > v_old AND x.order_num <= p_new_position AND x.confmain_pk1 <=> v_scope AND x.pk1 <> p_forummain_pk1;
  ELSE
    UPDATE forum_main x SET x.order_num = x.order_num + 1 WHERE x.order_num >= p_new_position AND x.order_num < v_old AND x.confmain_pk1 <=> v_scope AND x.pk1 <> p_forummain_pk1;
  END IF;
  UPDATE forum_main SET order_num = p_new_position, dtmodified = NOW() WHERE pk1 = p_forummain_pk1;
END //
-- MessageDbPersister.saveMessageLifeCycleAndThreadLock: the lifecycle and the lock flag of one message.
DROP PROCEDURE IF EXISTS msg_update_status //
CREATE PROCEDURE msg_update_status(IN p_p1 INT, IN p_lifecycle VARCHAR(64), IN p_thread_locked CHAR(1))
BEGIN
  UPDATE msg_main SET lifecycle = p_lifecycle, thread_locked = p_thread_locked, dtmodified = NOW() WHERE pk1 = p_p1;
END //
-- ForumDbLoader.forumSingleCopy: copies a forum into the conference p_dst_conf_pk1, at its end, under
-- p_dst_forum_name (the source's name when none is given), with its settings (forum_registry; not the
-- grade column handle, which belongs to the source forum). With p_settings_only 'N' its messages come
-- too, threads kept, with their attachments, labels and tags (not the users' read states and
-- settings). The old-to-new keys go under p_session_id into tmp_ccc_key_mappings, as the content copy
-- writes them. There are no alignment tables, so p_copy_alignments has nothing to copy.
DROP PROCEDURE IF EXISTS forum_single_cp //
CREATE PROCEDURE forum_single_cp(IN p_p_src_forum_pk1 INT, IN p_p_dst_conf_pk1 INT, IN p_p_settings_only CHAR(1), IN p_p_copy_alignments CHAR(1), IN p_p_session_id VARCHAR(64), IN p_p_dst_forum_name VARCHAR(255), OUT p_pk1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_old INT;
  DECLARE c_msgs CURSOR FOR SELECT pk1 FROM msg_main WHERE forummain_pk1 = p_p_src_forum_pk1 ORDER BY pk1;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  INSERT INTO forum_main (confmain_pk1, order_num, name, description, text_format_type, available_ind, start_date, end_date, dtcreated, dtmodified)
    SELECT p_p_dst_conf_pk1, (SELECT COALESCE(MAX(x.order_num), 0) + 1 FROM forum_main x WHERE x.confmain_pk1 = p_p_dst_conf_pk1),
           COALESCE(p_p_dst_forum_name, name), description, text_format_type, available_ind, start_date, end_date, NOW(), NOW()
      FROM forum_main WHERE pk1 = p_p_src_forum_pk1;
  SET p_pk1 = LAST_INSERT_ID();
  INSERT INTO forum_registry (registry_key, registry_value, forummain_pk1, application)
    SELECT registry_key, registry_value, p_pk1, application FROM forum_registry
     WHERE forummain_pk1 = p_p_src_forum_pk1 AND registry_key <> 'FORUM_GRADE_HANDLE';
  IF p_p_session_id IS NOT NULL THEN
    INSERT INTO tmp_ccc_key_mappings (session_guid, old_pk1, new_pk1, tabname) VALUES (p_p_session_id, p_p_src_forum_pk1, p_pk1, 'forum_main');
  END IF;
  IF p_p_settings_only = 'N' THEN
    DROP TEMPORARY TABLE IF EXISTS tmp_forum_cp_msg;
    CREATE TEMPORARY TABLE tmp_forum_cp_msg (old_pk1 INT PRIMARY KEY, new_pk1 INT);
    OPEN c_msgs;
    msgs: LOOP
      FETCH c_msgs INTO v_old;
      IF v_done = 1 THEN LEAVE msgs; END IF;
      INSERT INTO msg_main (posted_date, last_edit_date, users_pk1, forummain_pk1, msgmain_pk1, cartrg_flag, post_as_annon_ind, thread_locked, hit_count, posted_name, subject, body_length, msg_text, text_format_type, linkrefid, lifecycle, dtcreated, dtmodified)
        SELECT posted_date, last_edit_date, users_pk1, p_pk1, msgmain_pk1, cartrg_flag, post_as_annon_ind, thread_locked, hit_count, posted_name, subject, body_length, msg_text, text_format_type, linkrefid, lifecycle, NOW(), NOW()
          FROM msg_main WHERE pk1 = v_old;
      INSERT INTO tmp_forum_cp_msg VALUES (v_old, LAST_INSERT_ID());
    END LOOP;
    CLOSE c_msgs;
    -- the replies point at the copies of their parents
    UPDATE msg_main m JOIN tmp_forum_cp_msg p ON p.old_pk1 = m.msgmain_pk1
       SET m.msgmain_pk1 = p.new_pk1 WHERE m.forummain_pk1 = p_pk1;
    INSERT INTO msg_attachment (msgmain_pk1, attachment, m_size, msg_has_embeds, dtcreated)
      SELECT t.new_pk1, a.attachment, a.m_size, a.msg_has_embeds, NOW() FROM msg_attachment a JOIN tmp_forum_cp_msg t ON t.old_pk1 = a.msgmain_pk1;
    INSERT INTO msg_label (msgmain_pk1, label, dtcreated, dtmodified)
      SELECT t.new_pk1, l.label, NOW(), NOW() FROM msg_label l JOIN tmp_forum_cp_msg t ON t.old_pk1 = l.msgmain_pk1;
    INSERT INTO msg_tag (msgmain_pk1, tag_pk1, dtcreated)
      SELECT t.new_pk1, g.tag_pk1, NOW() FROM msg_tag g JOIN tmp_forum_cp_msg t ON t.old_pk1 = g.msgmain_pk1;
    IF p_p_session_id IS NOT NULL THEN
      INSERT INTO tmp_ccc_key_mappings (session_guid, old_pk1, new_pk1, tabname) SELECT p_p_session_id, old_pk1, new_pk1, 'msg_main' FROM tmp_forum_cp_msg;
    END IF;
    DROP TEMPORARY TABLE tmp_forum_cp_msg;
  END IF;
END //
DELIMITER ;

-- Discussion-board loaders: the procedures behind the dashboard, count and thread loads of
-- ConferenceDbLoaderImpl, ForumDbLoaderImpl and MessageDbLoaderImpl. The loaders register an
-- Oracle cursor out parameter (msg_cursor) off SQL Server; MariaDB has none, so msg_cursor stays
-- NULL and the rows come back as the call's result set. A message counts when it is published, and
-- a user sees a message when it is published, hidden or unavailable, or is the user's own draft or
-- rejected message (as in config/sql/discussionboard).
DELIMITER //

-- The conferences of a course (its own and its groups', as conference_by_course), each with its
-- forums, the published messages in them and the users who posted those.
DROP PROCEDURE IF EXISTS get_forum_count_by_courseid //
CREATE PROCEDURE get_forum_count_by_courseid(IN p_course_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  SELECT c.pk1, c.name,
         COUNT(DISTINCT f.pk1) AS FORUM_COUNT,
         COUNT(DISTINCT m.users_pk1) AS PARTICIPANT_COUNT,
         COUNT(DISTINCT m.pk1) AS MSG_COUNT
    FROM conference_by_course cc
    JOIN conference_main c ON c.pk1 = cc.conference_pk1
    LEFT JOIN forum_main f ON f.confmain_pk1 = c.pk1
    LEFT JOIN msg_main m ON m.forummain_pk1 = f.pk1 AND m.lifecycle = 'PUBLISHED'
   WHERE cc.course_pk1 = p_course_pk1
   GROUP BY c.pk1, c.name, c.order_num
   ORDER BY c.order_num, c.pk1;
END //

-- Per user who posted in the forums of a course: the number of those forums the user posted in
-- (pk1 is the user's pk1; the loader reads it into the id of the Forum that carries forum_count).
DROP PROCEDURE IF EXISTS get_forum_count_by_userid //
CREATE PROCEDURE get_forum_count_by_userid(IN p_course_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  SELECT m.users_pk1 AS pk1, COUNT(DISTINCT m.forummain_pk1) AS forum_count
    FROM conference_by_course cc
    JOIN forum_main f ON f.confmain_pk1 = cc.conference_pk1
    JOIN msg_main m ON m.forummain_pk1 = f.pk1 AND m.lifecycle = 'PUBLISHED'
   WHERE cc.course_pk1 = p_course_pk1
   GROUP BY m.users_pk1
   ORDER BY m.users_pk1;
END //

-- A user's posts in each forum of a course: their number, text sizes (characters), the latest post
-- date and the average depth in their threads (0 for a thread's first post). A forum the user has
-- not posted in has msg_count 0. This is the (course, user) form that loadDashboardDetails uses;
-- the loader's (forum or message, user) form is not served (its forum_pk1 or message_pk1 is not
-- declared, so that call fails).
DROP PROCEDURE IF EXISTS get_forum_dashboard //
CREATE PROCEDURE get_forum_dashboard(IN p_course_pk1 INT, IN p_user_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  WITH RECURSIVE post (pk1, depth) AS (
      SELECT m.pk1, 0
        FROM conference_by_course cc
        JOIN forum_main f ON f.confmain_pk1 = cc.conference_pk1
        JOIN msg_main m ON m.forummain_pk1 = f.pk1
       WHERE cc.course_pk1 = p_course_pk1 AND m.msgmain_pk1 IS NULL
      UNION ALL
      SELECT r.pk1, p.depth + 1 FROM msg_main r JOIN post p ON r.msgmain_pk1 = p.pk1)
  SELECT f.pk1,
         AVG(CHAR_LENGTH(m.msg_text)) AS avg_post_size,
         MAX(CHAR_LENGTH(m.msg_text)) AS max_post_size,
         MIN(CHAR_LENGTH(m.msg_text)) AS min_post_size,
         MAX(m.posted_date) AS most_recent_post,
         COUNT(m.pk1) AS msg_count,
         AVG(p.depth) AS avg_post_position
    FROM conference_by_course cc
    JOIN conference_main c ON c.pk1 = cc.conference_pk1
    JOIN forum_main f ON f.confmain_pk1 = c.pk1
    LEFT JOIN msg_main m ON m.forummain_pk1 = f.pk1 AND m.users_pk1 = p_user_pk1 AND m.lifecycle = 'PUBLISHED'
    LEFT JOIN post p ON p.pk1 = m.pk1
   WHERE cc.course_pk1 = p_course_pk1
   GROUP BY f.pk1, c.order_num, f.order_num
   ORDER BY c.order_num, f.order_num, f.pk1;
END //

-- Per user: the number of published messages the user posted in a forum, in the thread under a
-- message (the message and every reply below it), or both; a NULL id sets no bound (pk1 is the
-- user's pk1, read into the id of the Conference that carries MSG_COUNT).
DROP PROCEDURE IF EXISTS get_msg_count_by_userid //
CREATE PROCEDURE get_msg_count_by_userid(IN p_forum_pk1 INT, IN p_msg_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  WITH RECURSIVE thread_msg (pk1) AS (
      SELECT pk1 FROM msg_main WHERE pk1 = p_msg_pk1
      UNION ALL
      SELECT r.pk1 FROM msg_main r JOIN thread_msg t ON r.msgmain_pk1 = t.pk1)
  SELECT m.users_pk1 AS pk1, COUNT(*) AS MSG_COUNT
    FROM msg_main m
   WHERE m.lifecycle = 'PUBLISHED'
     AND (p_forum_pk1 IS NULL OR m.forummain_pk1 = p_forum_pk1)
     AND (p_msg_pk1 IS NULL OR m.pk1 IN (SELECT pk1 FROM thread_msg))
   GROUP BY m.users_pk1
   ORDER BY m.users_pk1;
END //

-- The message p_pk1 with the user's status, when the user sees it (loadTreeWithStatus loads it as
-- the head of the tree, so its distance from the head and its position there are 0).
DROP PROCEDURE IF EXISTS get_parent_msg_by_pid //
CREATE PROCEDURE get_parent_msg_by_pid(IN p_p1 INT, IN p_users_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  SELECT m.pk1, m.subject, m.last_edit_date, m.posted_name, m.post_as_annon_ind, m.msgmain_pk1,
         m.lifecycle, m.users_pk1,
         0 AS Ancestor_Distance, 0 AS Parent_Position,
         COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) AS Read_Ind,
         COALESCE(ums.important_ind, 'N') AS Important_Ind,
         CASE WHEN EXISTS (SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END AS Attachment_Ind
    FROM msg_main m
    LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = p_users_pk1
   WHERE m.pk1 = p_p1
     AND (m.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')
          OR (m.lifecycle IN ('DRAFT', 'REJECTED') AND m.users_pk1 = p_users_pk1));
END //

-- The replies under message p_pk1 (at any depth) that the user sees, as get_parent_msg_by_pid gives
-- the message itself: each after its parent, with its distance from p_pk1 and its position among
-- the shown replies to its parent (from 0) (loadTreeWithStatus loads them below the head).
DROP PROCEDURE IF EXISTS get_child_msg_by_pid //
CREATE PROCEDURE get_child_msg_by_pid(IN p_p1 INT, IN p_users_pk1 INT, OUT p_msg_cursor INT)
BEGIN
  SET p_msg_cursor = NULL;
  WITH RECURSIVE thread_msg (pk1, ancestor_distance, sort_path) AS (
      SELECT pk1, 0, CAST(LPAD(pk1, 10, '0') AS CHAR(4000)) FROM msg_main WHERE pk1 = p_p1
      UNION ALL
      SELECT c.pk1, t.ancestor_distance + 1, CONCAT(t.sort_path, '/', LPAD(c.pk1, 10, '0'))
        FROM msg_main c JOIN thread_msg t ON c.msgmain_pk1 = t.pk1)
  SELECT m.pk1, m.subject, m.last_edit_date, m.posted_name, m.post_as_annon_ind, m.msgmain_pk1,
         m.lifecycle, m.users_pk1,
         t.ancestor_distance AS Ancestor_Distance,
         ROW_NUMBER() OVER (PARTITION BY m.msgmain_pk1 ORDER BY m.pk1) - 1 AS Parent_Position,
         COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) AS Read_Ind,
         COALESCE(ums.important_ind, 'N') AS Important_Ind,
         CASE WHEN EXISTS (SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END AS Attachment_Ind
    FROM thread_msg t
    JOIN msg_main m ON m.pk1 = t.pk1
    LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = p_users_pk1
   WHERE t.ancestor_distance > 0
     AND (m.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')
          OR (m.lifecycle IN ('DRAFT', 'REJECTED') AND m.users_pk1 = p_users_pk1))
   ORDER BY t.sort_path;
END //

-- The threads just before and after a thread among the forum's threads that the user sees, in the
-- order the forum lists them (pk1); -1 where there is none (the loader then gives Id.UNSET_ID).
DROP PROCEDURE IF EXISTS get_prev_nxt_threads_in_forum //
CREATE PROCEDURE get_prev_nxt_threads_in_forum(IN p_forum_pk1 INT, IN p_thread_pk1 INT, IN p_users_pk1 INT,
                                               OUT p_previous_pk1 INT, OUT p_next_pk1 INT)
BEGIN
  SELECT COALESCE(MAX(CASE WHEN m.pk1 < p_thread_pk1 THEN m.pk1 END), -1),
         COALESCE(MIN(CASE WHEN m.pk1 > p_thread_pk1 THEN m.pk1 END), -1)
    INTO p_previous_pk1, p_next_pk1
    FROM msg_main m
   WHERE m.forummain_pk1 = p_forum_pk1 AND m.msgmain_pk1 IS NULL
     AND (m.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')
          OR (m.lifecycle IN ('DRAFT', 'REJECTED') AND m.users_pk1 = p_users_pk1));
END //
DELIMITER ;

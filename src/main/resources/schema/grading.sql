-- Grading, default database bb_bb60: gradebook (old and Grade Center), rubrics, early
-- warning, activity tracking. MariaDB, re-runnable. Booleans are 'Y'/'N'. Insert procedures
-- (<table>_cr) take the mapped insert columns, then the new key (OUT) where the map has it;
-- delete procedures (<table>_rm) take the key, and the course or column where a caller deletes by
-- that (the parameters given select the rows).
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.

-- ===== gradebook: columns, grades, attempts =====
DROP TABLE IF EXISTS gradebook_main;
CREATE TABLE gradebook_main (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  qti_asi_data_pk1 INT NULL,
  course_contents_pk1 INT NULL,
  gradebook_type_pk1 INT NULL,
  gradebook_translator_pk1 INT NULL,
  secondary_translator_pk1 INT NULL,
  title VARCHAR(333) NULL,
  display_title VARCHAR(333) NULL,
  description TEXT NULL,
  description_type VARCHAR(10) NULL,
  position INT NULL,
  due_date DATETIME NULL,
  linkrefid VARCHAR(255) NULL,
  possible DOUBLE NULL,
  weight DOUBLE NULL,
  visible_ind CHAR(1) NOT NULL DEFAULT 'Y',
  visible_in_book_ind CHAR(1) NOT NULL DEFAULT 'Y',
  visible_in_all_terms_ind CHAR(1) NOT NULL DEFAULT 'N',
  stat_visible_to_stu_ind CHAR(1) NOT NULL DEFAULT 'N',
  hide_attempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  ignore_unscored_ind CHAR(1) NOT NULL DEFAULT 'N',
  calculated_ind VARCHAR(20) NULL,
  scorable_ind CHAR(1) NOT NULL DEFAULT 'Y',
  single_attempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  user_created_ind CHAR(1) NOT NULL DEFAULT 'N',
  limited_attendance_ind CHAR(1) NOT NULL DEFAULT 'N',
  aggregation_model VARCHAR(20) NULL,
  date_added DATETIME NULL,
  date_modified DATETIME NULL,
  ext_atmpt_handler_url VARCHAR(1000) NULL,
  ext_asmt_analysis_url VARCHAR(1000) NULL,
  score_provider_handle VARCHAR(255) NULL,
  grading_term_pk1 INT NULL,
  deleted_ind CHAR(1) NOT NULL DEFAULT 'N',
  multiple_attempts INT NULL,
  version BIGINT NOT NULL DEFAULT 0,
  KEY gradebook_main_crs (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_grade;
CREATE TABLE gradebook_grade (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_main_pk1 INT NOT NULL,
  course_users_pk1 INT NOT NULL,
  status VARCHAR(10) NULL,
  highest_attempt_pk1 INT NULL,
  lowest_attempt_pk1 INT NULL,
  last_attempt_pk1 INT NULL,
  first_attempt_pk1 INT NULL,
  average_score DOUBLE NULL,
  manual_grade VARCHAR(32) NULL,
  manual_score DOUBLE NULL,
  exempt_attempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  exempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  excluded_ind CHAR(1) NOT NULL DEFAULT 'N',
  comments TEXT NULL,
  for_student_comments TEXT NULL,
  version BIGINT NOT NULL DEFAULT 0,
  KEY gradebook_grade_main (gradebook_main_pk1),
  KEY gradebook_grade_cu (course_users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS attempt;
CREATE TABLE attempt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_grade_pk1 INT NOT NULL,
  qti_result_data_pk1 INT NULL,
  group_attempt_pk1 INT NULL,
  grade VARCHAR(32) NULL,
  score DOUBLE NULL,
  attempt_date DATETIME NULL,
  date_added DATETIME NULL,
  date_modified DATETIME NULL,
  status VARCHAR(10) NULL,
  linkrefid VARCHAR(255) NULL,
  student_comments LONGTEXT NULL,
  student_submission LONGTEXT NULL,
  text_format_type VARCHAR(10) NULL,
  instructor_comments LONGTEXT NULL,
  instructor_notes LONGTEXT NULL,
  comment_public_ind CHAR(1) NOT NULL DEFAULT 'N',
  exempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  override_ind CHAR(1) NOT NULL DEFAULT 'N',
  latest_ind CHAR(1) NOT NULL DEFAULT 'N',
  KEY attempt_grade (gradebook_grade_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the files themselves are in table files (content)
DROP TABLE IF EXISTS attempt_files;
CREATE TABLE attempt_files (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  files_pk1 INT NOT NULL,
  attempt_pk1 INT NOT NULL,
  file_type CHAR(1) NULL,
  KEY attempt_files_attempt (attempt_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- assessments (qti_asi_data): only the course column that the course recycler's map
-- (AssessmentRecycleHandler) names, which qti_asi_data_rm deletes by
DROP TABLE IF EXISTS qti_asi_data;
CREATE TABLE qti_asi_data (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NULL,
  KEY qti_asi_data_crs (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== gradebook: schemas (scales), symbols, categories, settings, score providers =====
DROP TABLE IF EXISTS gradebook_translator;
CREATE TABLE gradebook_translator (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NULL,
  title VARCHAR(333) NULL,
  description TEXT NULL,
  date_added DATETIME NULL,
  date_modified DATETIME NULL,
  table_ind CHAR(1) NOT NULL DEFAULT 'N',
  percentage_ind CHAR(1) NOT NULL DEFAULT 'N',
  numeric_ind CHAR(1) NOT NULL DEFAULT 'Y',
  user_defined CHAR(1) NOT NULL DEFAULT 'N',
  scale_type CHAR(1) NULL,
  version BIGINT NOT NULL DEFAULT 0,
  KEY gradebook_translator_crs (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_symbol;
CREATE TABLE gradebook_symbol (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_translator_pk1 INT NOT NULL,
  symbol VARCHAR(100) NULL,
  absolute_translation DOUBLE NULL,
  lower_bound DOUBLE NULL,
  upper_bound DOUBLE NULL,
  KEY gradebook_symbol_tr (gradebook_translator_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS predefined_gb_translator;
CREATE TABLE predefined_gb_translator (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title VARCHAR(333) NULL,
  scale_type CHAR(1) NULL,
  table_ind CHAR(1) NOT NULL DEFAULT 'N',
  percentage_ind CHAR(1) NOT NULL DEFAULT 'N',
  numeric_ind CHAR(1) NOT NULL DEFAULT 'Y',
  user_defined_ind CHAR(1) NOT NULL DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS predefined_gb_symbol;
CREATE TABLE predefined_gb_symbol (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  predefined_gb_translator_pk1 INT NOT NULL,
  symbol VARCHAR(100) NULL,
  absolute_translation DOUBLE NULL,
  lower_bound DOUBLE NULL,
  upper_bound DOUBLE NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_type;
CREATE TABLE gradebook_type (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NULL,
  name VARCHAR(333) NULL,
  description TEXT NULL,
  weight DOUBLE NULL,
  user_defined_ind CHAR(1) NOT NULL DEFAULT 'Y',
  calculated_ind CHAR(1) NOT NULL DEFAULT 'N',
  scorable_ind CHAR(1) NOT NULL DEFAULT 'Y',
  date_added DATETIME NULL,
  date_modified DATETIME NULL,
  KEY gradebook_type_crs (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_settings;
CREATE TABLE gradebook_settings (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  lf_ind CHAR(1) NOT NULL DEFAULT 'Y',
  fl_ind CHAR(1) NOT NULL DEFAULT 'N',
  uid_ind CHAR(1) NOT NULL DEFAULT 'N',
  sid_ind CHAR(1) NOT NULL DEFAULT 'N',
  display_avg_ind CHAR(1) NOT NULL DEFAULT 'N',
  display_comments_ind CHAR(1) NOT NULL DEFAULT 'N',
  weighted_by_ind CHAR(1) NULL,
  num_frozen_columns INT NULL,
  date_grade_modified DATETIME NULL,
  default_custom_view_pk1 INT NULL,
  default_grading_period_pk1 INT NULL,
  public_item_pk1 INT NULL,
  UNIQUE KEY gradebook_settings_crs (crsmain_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS score_provider;
CREATE TABLE score_provider (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NULL,
  handle VARCHAR(255) NOT NULL,
  grade_action VARCHAR(1000) NULL,
  review_action VARCHAR(1000) NULL,
  allow_multiple CHAR(1) NOT NULL DEFAULT 'N',
  attempt_based_ind CHAR(1) NOT NULL DEFAULT 'Y',
  plugins_pk1 INT NULL,
  UNIQUE KEY score_provider_handle (handle)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS score_provider_action;
CREATE TABLE score_provider_action (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  score_provider_pk1 INT NOT NULL,
  name VARCHAR(255) NULL,
  description VARCHAR(1000) NULL,
  action_url VARCHAR(1000) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== Grade Center: history, formulas, views, periods, layout, statistics, group attempts =====
DROP TABLE IF EXISTS gradebook_log;
CREATE TABLE gradebook_log (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_main_pk1 INT NULL,
  user_pk1 INT NULL,
  grade VARCHAR(32) NULL,
  instructor_comments TEXT NULL,
  for_student_comments TEXT NULL,
  date_logged DATETIME NULL,
  attempt_creation DATETIME NULL,
  deletion_event_ind CHAR(1) NOT NULL DEFAULT 'N',
  modifier_pk1 INT NULL,
  modifier_ipaddress VARCHAR(64) NULL,
  modifier_username VARCHAR(100) NULL,
  modifier_firstname VARCHAR(100) NULL,
  modifier_lastname VARCHAR(100) NULL,
  modifier_role VARCHAR(50) NULL,
  username VARCHAR(100) NULL,
  firstname VARCHAR(100) NULL,
  lastname VARCHAR(100) NULL,
  event_key VARCHAR(100) NULL,
  exempt_ind CHAR(1) NOT NULL DEFAULT 'N',
  KEY gradebook_log_main (gradebook_main_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_formula;
CREATE TABLE gradebook_formula (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_main_pk1 INT NOT NULL,
  jsonFormula LONGTEXT NULL,
  version BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the symbols of a formula (CumulativeGradingFormulaDAO): each names one column, grade type or
-- grading period
DROP TABLE IF EXISTS gradebook_formula_alias;
CREATE TABLE gradebook_formula_alias (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_formula_pk1 INT NOT NULL,
  alias VARCHAR(255) NOT NULL,
  gradebook_main_pk1 INT NULL,
  gradebook_type_pk1 INT NULL,
  gradebook_grading_period_pk1 INT NULL,
  KEY gradebook_formula_alias_formula (gradebook_formula_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_custom_view;
CREATE TABLE gradebook_custom_view (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  title VARCHAR(333) NULL,
  description TEXT NULL,
  view_type VARCHAR(20) NULL,
  favorite_ind CHAR(1) NOT NULL DEFAULT 'N',
  json_text LONGTEXT NULL,
  contains_userids_ind CHAR(1) NOT NULL DEFAULT 'N',
  version BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the symbols of a smart view (GradebookCustomViewDAO): each names one column, grade type,
-- grading period, group or student
DROP TABLE IF EXISTS gb_custom_view_alias;
CREATE TABLE gb_custom_view_alias (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_custom_view_pk1 INT NOT NULL,
  alias VARCHAR(255) NOT NULL,
  gradebook_main_pk1 INT NULL,
  gradebook_type_pk1 INT NULL,
  gb_grading_period_pk1 INT NULL,
  groups_pk1 INT NULL,
  student_pk1 INT NULL,
  KEY gb_custom_view_alias_view (gradebook_custom_view_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_grading_period;
CREATE TABLE gradebook_grading_period (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  title VARCHAR(333) NULL,
  description TEXT NULL,
  position INT NULL,
  start_date DATETIME NULL,
  end_date DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gb_student_info_layout;
CREATE TABLE gb_student_info_layout (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  attribute_name VARCHAR(100) NULL,
  position INT NULL,
  visible_ind CHAR(1) NOT NULL DEFAULT 'Y'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- students hidden in the Grade Center (CourseUserInformationDAO): a new row takes the default
-- 'N' (hidden); a second row of a member is refused, and the row is updated instead
DROP TABLE IF EXISTS gradebook_courseusers_ext;
CREATE TABLE gradebook_courseusers_ext (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_users_pk1 INT NOT NULL,
  visible_ind CHAR(1) NOT NULL DEFAULT 'N',
  UNIQUE KEY gradebook_courseusers_ext_cu (course_users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_sstu_stat_cache;
CREATE TABLE gradebook_sstu_stat_cache (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  crsmain_pk1 INT NOT NULL,
  gradebook_main_pk1 INT NOT NULL,
  created DATETIME NULL,
  median DOUBLE NULL,
  mean DOUBLE NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_attempt;
CREATE TABLE group_attempt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  gradebook_main_pk1 INT NOT NULL,
  course_content_group_pk1 INT NULL,
  users_pk1 INT NULL,
  grade VARCHAR(32) NULL,
  score DOUBLE NULL,
  instructor_notes LONGTEXT NULL,
  instructor_comments LONGTEXT NULL,
  student_comments LONGTEXT NULL,
  comment_public_ind CHAR(1) NOT NULL DEFAULT 'N',
  date_added DATETIME NULL,
  date_modified DATETIME NULL,
  attempt_date DATETIME NULL,
  status VARCHAR(10) NULL,
  student_submission LONGTEXT NULL,
  text_format_type VARCHAR(10) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS group_attempt_files;
CREATE TABLE group_attempt_files (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  files_pk1 INT NOT NULL,
  group_attempt_pk1 INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== rubrics =====
DROP TABLE IF EXISTS rubric;
CREATE TABLE rubric (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT NULL,
  course_pk1 INT NULL,
  title VARCHAR(333) NOT NULL,
  rubric_desc TEXT NULL,
  contact VARCHAR(255) NULL,
  version INT NOT NULL DEFAULT 1,
  creator_user_pk1 INT NULL,
  type VARCHAR(2) NULL,
  status CHAR(1) NULL,
  public_ind CHAR(1) NOT NULL DEFAULT 'N',
  deleted_ind CHAR(1) NOT NULL DEFAULT 'N',
  max_value INT NULL,
  keywords VARCHAR(1000) NULL,
  dtcreated DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP,
  KEY rubric_work_ctx (work_ctx_pk1),
  KEY rubric_course (course_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_row;
CREATE TABLE rubric_row (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_pk1 INT NOT NULL,
  header VARCHAR(1000) NULL,
  position INT NOT NULL,
  KEY rubric_row_rubric (rubric_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_column;
CREATE TABLE rubric_column (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_pk1 INT NOT NULL,
  header VARCHAR(1000) NULL,
  position INT NOT NULL,
  KEY rubric_column_rubric (rubric_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_cell;
CREATE TABLE rubric_cell (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_row_pk1 INT NOT NULL,
  rubric_column_pk1 INT NOT NULL,
  description TEXT NULL,
  numeric_points INT NULL,
  start_point_range INT NULL,
  end_point_range INT NULL,
  KEY rubric_cell_row (rubric_row_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS association_entity;
CREATE TABLE association_entity (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  clp_sog_pk1 INT NULL,
  clp_sog_activity_pk1 INT NULL,
  prtfl_tmplt_pk1 INT NULL,
  evdnc_tmplt_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evaluation_entity;
CREATE TABLE evaluation_entity (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT NULL,
  evdnc_pk1 INT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_association;
CREATE TABLE rubric_association (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_pk1 INT NOT NULL,
  association_entity_pk1 INT NOT NULL,
  sub_rubric_assoc_pk1 INT NULL,
  version INT NULL,
  rubric_visible_ind CHAR(1) NOT NULL DEFAULT 'Y'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_link;
CREATE TABLE rubric_link (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_pk1 INT NOT NULL,
  eval_entity_pk1 INT NOT NULL,
  sub_rubric_assoc_pk1 INT NULL,
  version INT NULL,
  rubric_visible_ind CHAR(1) NOT NULL DEFAULT 'Y'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_eval;
CREATE TABLE rubric_eval (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_link_pk1 INT NOT NULL,
  reviewer_user_pk1 INT NULL,
  respondent_user_pk1 INT NULL,
  reviewer_user_name VARCHAR(100) NULL,
  respondent_user_name VARCHAR(100) NULL,
  editable_ind CHAR(1) NOT NULL DEFAULT 'Y',
  submission_date DATETIME DEFAULT CURRENT_TIMESTAMP,
  comments TEXT NULL,
  total_value INT NULL,
  override_value INT NULL,
  published_ind CHAR(1) NOT NULL DEFAULT 'N',
  completed_ind CHAR(1) NOT NULL DEFAULT 'N'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS rubric_cell_eval;
CREATE TABLE rubric_cell_eval (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_eval_pk1 INT NOT NULL,
  rubric_row_pk1 INT NOT NULL,
  rubric_cell_pk1 INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS gradebook_rubric;
CREATE TABLE gradebook_rubric (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  rubric_pk1 INT NOT NULL,
  gradebook_pk1 INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== early warning =====
DROP TABLE IF EXISTS ews_rule;
CREATE TABLE ews_rule (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_main_pk1 INT NOT NULL,
  name VARCHAR(333) NULL,
  rule_type VARCHAR(2) NULL,
  rule_cmp_type VARCHAR(2) NULL,
  attempt_selection CHAR(1) NULL,
  rule_value VARCHAR(100) NULL,
  rule_item_pk1 INT NULL,
  available_ind CHAR(1) NOT NULL DEFAULT 'Y',
  last_refresh_date DATETIME NULL,
  KEY ews_rule_crs (course_main_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ews_status;
CREATE TABLE ews_status (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_users_pk1 INT NOT NULL,
  ews_rule_pk1 INT NOT NULL,
  rule_status_ind CHAR(1) NULL,
  rule_status_value VARCHAR(100) NULL,
  last_notified_date DATETIME NULL,
  KEY ews_status_rule (ews_rule_pk1),
  KEY ews_status_cu (course_users_pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ews_log;
CREATE TABLE ews_log (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  course_id VARCHAR(100) NULL,
  rule_name VARCHAR(333) NULL,
  rule_type VARCHAR(2) NULL,
  status_user_name VARCHAR(100) NULL,
  status_user_first VARCHAR(100) NULL,
  status_user_last VARCHAR(100) NULL,
  sender_user_name VARCHAR(100) NULL,
  recipient_email_list VARCHAR(1000) NULL,
  notification_date DATETIME NULL,
  notification_type VARCHAR(10) NULL,
  KEY ews_log_course (course_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS ews_notif_log;
CREATE TABLE ews_notif_log (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  ews_rule_pk1 INT NOT NULL,
  course_users_pk1 INT NOT NULL,
  last_notified_date DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ===== activity tracking =====
DROP TABLE IF EXISTS activity_accumulator;
CREATE TABLE activity_accumulator (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  event_type VARCHAR(20) NULL,
  user_pk1 INT NULL,
  course_pk1 INT NULL,
  group_pk1 INT NULL,
  forum_pk1 INT NULL,
  content_pk1 INT NULL,
  internal_handle VARCHAR(255) NULL,
  data VARCHAR(1000) NULL,
  messages LONGTEXT NULL,
  status INT NULL,
  session_id INT NULL,
  timestamp DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The system report (TrackingReportTask) posts to the registration server named here: this
-- machine.
INSERT INTO system_registry (registry_key, registry_value, permissions, description)
  VALUES ('reg_server', 'localhost', 'N', 'host that receives the system report')
  ON DUPLICATE KEY UPDATE registry_value = 'localhost';
-- Activity tracking on (tracking_ind, which TrackingManagerTask reads before it stores events; the
-- reporting settings show Y for it when unset).
INSERT IGNORE INTO system_registry (registry_key, registry_value, permissions, description)
  VALUES ('tracking_ind', 'Y', 'Y', 'activity tracking on');

DELIMITER //

-- ===== insert procedures (InsertProcedureQuery) =====
DROP PROCEDURE IF EXISTS gradebook_main_cr //
CREATE PROCEDURE gradebook_main_cr(IN p_qti_asi_data_pk1 INT, IN p_crsmain_pk1 INT,
  IN p_course_contents_pk1 INT, IN p_gradebook_type_pk1 INT, IN p_gradebook_translator_pk1 INT,
  IN p_title VARCHAR(333), IN p_description TEXT, IN p_position INT, IN p_due_date DATETIME,
  IN p_linkrefid VARCHAR(255), IN p_possible DOUBLE, IN p_weight DOUBLE, IN p_visible_ind CHAR(1),
  IN p_hide_attempt_ind CHAR(1), IN p_ignore_unscored_ind CHAR(1), IN p_calculated_ind VARCHAR(20),
  IN p_scorable_ind CHAR(1), IN p_date_added DATETIME, IN p_date_modified DATETIME,
  IN p_ext_atmpt_handler_url VARCHAR(1000), IN p_ext_asmt_analysis_url VARCHAR(1000),
  IN p_score_provider_handle VARCHAR(255), IN p_aggregation_model VARCHAR(20), IN p_deleted_ind CHAR(1),
  IN p_multiple_attempts INT, OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_main (qti_asi_data_pk1, crsmain_pk1, course_contents_pk1, gradebook_type_pk1,
    gradebook_translator_pk1, title, description, position, due_date, linkrefid, possible, weight,
    visible_ind, hide_attempt_ind, ignore_unscored_ind, calculated_ind, scorable_ind, date_added,
    date_modified, ext_atmpt_handler_url, ext_asmt_analysis_url, score_provider_handle,
    aggregation_model, deleted_ind, multiple_attempts)
  VALUES (p_qti_asi_data_pk1, p_crsmain_pk1, p_course_contents_pk1, p_gradebook_type_pk1,
    p_gradebook_translator_pk1, p_title, p_description,
    COALESCE(p_position, (SELECT COALESCE(MAX(g.position), 0) + 1 FROM gradebook_main g WHERE g.crsmain_pk1 = p_crsmain_pk1)),
    p_due_date, p_linkrefid, p_possible, p_weight, COALESCE(p_visible_ind, 'Y'), COALESCE(p_hide_attempt_ind, 'N'),
    COALESCE(p_ignore_unscored_ind, 'N'), p_calculated_ind, COALESCE(p_scorable_ind, 'Y'), p_date_added,
    p_date_modified, p_ext_atmpt_handler_url, p_ext_asmt_analysis_url, p_score_provider_handle,
    p_aggregation_model, COALESCE(p_deleted_ind, 'N'), p_multiple_attempts);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS gradebook_grade_cr //
CREATE PROCEDURE gradebook_grade_cr(IN p_course_users_pk1 INT, IN p_gradebook_main_pk1 INT,
  IN p_status VARCHAR(10), IN p_highest_attempt_pk1 INT, IN p_lowest_attempt_pk1 INT,
  IN p_last_attempt_pk1 INT, IN p_first_attempt_pk1 INT, IN p_average_score DOUBLE,
  IN p_manual_grade VARCHAR(32), IN p_manual_score DOUBLE, OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_grade (course_users_pk1, gradebook_main_pk1, status, highest_attempt_pk1,
    lowest_attempt_pk1, last_attempt_pk1, first_attempt_pk1, average_score, manual_grade, manual_score)
  VALUES (p_course_users_pk1, p_gradebook_main_pk1, p_status, p_highest_attempt_pk1, p_lowest_attempt_pk1,
    p_last_attempt_pk1, p_first_attempt_pk1, p_average_score, p_manual_grade, p_manual_score);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS attempt_cr //
CREATE PROCEDURE attempt_cr(IN p_qti_result_data_pk1 INT, IN p_gradebook_grade_pk1 INT,
  IN p_grade VARCHAR(32), IN p_score DOUBLE, IN p_attempt_date DATETIME, IN p_date_added DATETIME,
  IN p_date_modified DATETIME, IN p_status VARCHAR(10), IN p_linkrefid VARCHAR(255),
  IN p_student_comments LONGTEXT, IN p_student_submission LONGTEXT, IN p_text_format_type VARCHAR(10),
  IN p_instructor_comments LONGTEXT,
  IN p_instructor_notes LONGTEXT, IN p_comment_public_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO attempt (qti_result_data_pk1, gradebook_grade_pk1, grade, score, attempt_date, date_added,
    date_modified, status, linkrefid, student_comments, student_submission, text_format_type,
    instructor_comments, instructor_notes, comment_public_ind)
  VALUES (p_qti_result_data_pk1, p_gradebook_grade_pk1, p_grade, p_score, p_attempt_date, p_date_added,
    p_date_modified, p_status, p_linkrefid, p_student_comments, p_student_submission, p_text_format_type,
    p_instructor_comments, p_instructor_notes, COALESCE(p_comment_public_ind, 'N'));
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS attempt_files_cr //
CREATE PROCEDURE attempt_files_cr(IN p_files_pk1 INT, IN p_attempt_pk1 INT, IN p_file_type CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO attempt_files (files_pk1, attempt_pk1, file_type) VALUES (p_files_pk1, p_attempt_pk1, p_file_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS gradebook_translator_cr //
CREATE PROCEDURE gradebook_translator_cr(IN p_crsmain_pk1 INT, IN p_title VARCHAR(333),
  IN p_date_added DATETIME, IN p_date_modified DATETIME, IN p_table_ind CHAR(1), IN p_percentage_ind CHAR(1),
  IN p_numeric_ind CHAR(1), IN p_user_defined CHAR(1), IN p_scale_type CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_translator (crsmain_pk1, title, date_added, date_modified, table_ind, percentage_ind,
    numeric_ind, user_defined, scale_type)
  VALUES (p_crsmain_pk1, p_title, p_date_added, p_date_modified, COALESCE(p_table_ind, 'N'),
    COALESCE(p_percentage_ind, 'N'), COALESCE(p_numeric_ind, 'Y'), COALESCE(p_user_defined, 'N'), p_scale_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS gradebook_symbol_cr //
CREATE PROCEDURE gradebook_symbol_cr(IN p_gradebook_translator_pk1 INT, IN p_symbol VARCHAR(100),
  IN p_absolute_translation DOUBLE, IN p_lower_bound DOUBLE, IN p_upper_bound DOUBLE, OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_symbol (gradebook_translator_pk1, symbol, absolute_translation, lower_bound, upper_bound)
  VALUES (p_gradebook_translator_pk1, p_symbol, p_absolute_translation, p_lower_bound, p_upper_bound);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS gradebook_type_cr //
CREATE PROCEDURE gradebook_type_cr(IN p_crsmain_pk1 INT, IN p_name VARCHAR(333),
  IN p_description TEXT, IN p_weight DOUBLE, IN p_user_defined_ind CHAR(1), IN p_calculated_ind CHAR(1),
  IN p_scorable_ind CHAR(1), IN p_date_added DATETIME, IN p_date_modified DATETIME, OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_type (crsmain_pk1, name, description, weight, user_defined_ind, calculated_ind,
    scorable_ind, date_added, date_modified)
  VALUES (p_crsmain_pk1, p_name, p_description, p_weight, COALESCE(p_user_defined_ind, 'Y'),
    COALESCE(p_calculated_ind, 'N'), COALESCE(p_scorable_ind, 'Y'), p_date_added, p_date_modified);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS gradebook_settings_cr //
CREATE PROCEDURE gradebook_settings_cr(IN p_crsmain_pk1 INT, IN p_lf_ind CHAR(1),
  IN p_fl_ind CHAR(1), IN p_uid_ind CHAR(1), IN p_sid_ind CHAR(1), IN p_display_avg_ind CHAR(1),
  IN p_display_comments_ind CHAR(1), IN p_weighted_by_ind CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO gradebook_settings (crsmain_pk1, lf_ind, fl_ind, uid_ind, sid_ind, display_avg_ind,
    display_comments_ind, weighted_by_ind)
  VALUES (p_crsmain_pk1, COALESCE(p_lf_ind, 'Y'), COALESCE(p_fl_ind, 'N'), COALESCE(p_uid_ind, 'N'),
    COALESCE(p_sid_ind, 'N'), COALESCE(p_display_avg_ind, 'N'), COALESCE(p_display_comments_ind, 'N'),
    p_weighted_by_ind);
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS score_provider_cr //
CREATE PROCEDURE score_provider_cr(IN p_name VARCHAR(255), IN p_handle VARCHAR(255),
  IN p_grade_action VARCHAR(1000), IN p_review_action VARCHAR(1000), IN p_allow_multiple CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO score_provider (name, handle, grade_action, review_action, allow_multiple)
  VALUES (p_name, p_handle, p_grade_action, p_review_action, COALESCE(p_allow_multiple, 'N'));
  SET p_pk1 = LAST_INSERT_ID();
END //

DROP PROCEDURE IF EXISTS activity_accumulator_cr //
CREATE PROCEDURE activity_accumulator_cr(IN p_content_pk1 INT, IN p_course_pk1 INT,
  IN p_user_pk1 INT, IN p_forum_pk1 INT, IN p_group_pk1 INT, IN p_data VARCHAR(1000),
  IN p_internal_handle VARCHAR(255), IN p_messages LONGTEXT, IN p_status INT, IN p_session_id INT,
  IN p_timestamp DATETIME, IN p_event_type VARCHAR(20), OUT p_pk1 INT)
BEGIN
  INSERT INTO activity_accumulator (content_pk1, course_pk1, user_pk1, forum_pk1, group_pk1, data,
    internal_handle, messages, status, session_id, timestamp, event_type)
  VALUES (p_content_pk1, p_course_pk1, p_user_pk1, p_forum_pk1, p_group_pk1, p_data, p_internal_handle,
    p_messages, p_status, p_session_id, p_timestamp, p_event_type);
  SET p_pk1 = LAST_INSERT_ID();
END //

-- ===== delete procedures (DeleteProcedureQuery: the key) =====
DROP PROCEDURE IF EXISTS gradebook_translator_rm //
CREATE PROCEDURE gradebook_translator_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM gradebook_symbol WHERE gradebook_translator_pk1 IN
    (SELECT pk1 FROM gradebook_translator WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
  DELETE FROM gradebook_translator WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
END //

DROP PROCEDURE IF EXISTS score_provider_rm //
CREATE PROCEDURE score_provider_rm(IN p_p1 INT)
BEGIN
  DELETE FROM score_provider_action WHERE score_provider_pk1 = p_p1;
  DELETE FROM score_provider WHERE pk1 = p_p1;
END //

-- gradebook_main_rm(column, soft delete, course): the column given (GradableItemDAO.deleteById,
-- OutcomeDefinitionDbPersisterImpl.deleteById by key alone) or every column of the course given
-- (GradableItemDAO.deleteByCourseId). With soft delete the columns are only marked deleted
-- (GradableItemDAO.removeSoftDeletedItems purges them later); otherwise they go with their grades,
-- their attempts and their group attempts, and the formula and smart view symbols that named them go.
DROP PROCEDURE IF EXISTS gradebook_main_rm //
CREATE PROCEDURE gradebook_main_rm(IN p_p1 INT, IN p_soft_delete BOOLEAN, IN p_crsmain_pk1 INT)
BEGIN
  IF p_soft_delete THEN
    UPDATE gradebook_main SET deleted_ind = 'Y' WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
  ELSE
    DELETE af FROM attempt_files af JOIN attempt a ON a.pk1 = af.attempt_pk1
      JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1 JOIN gradebook_main m ON m.pk1 = g.gradebook_main_pk1
     WHERE m.pk1 = p_p1 OR (p_p1 IS NULL AND m.crsmain_pk1 = p_crsmain_pk1);
    DELETE a FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1 JOIN gradebook_main m ON m.pk1 = g.gradebook_main_pk1
     WHERE m.pk1 = p_p1 OR (p_p1 IS NULL AND m.crsmain_pk1 = p_crsmain_pk1);
    DELETE g FROM gradebook_grade g JOIN gradebook_main m ON m.pk1 = g.gradebook_main_pk1
     WHERE m.pk1 = p_p1 OR (p_p1 IS NULL AND m.crsmain_pk1 = p_crsmain_pk1);
    DELETE FROM group_attempt WHERE gradebook_main_pk1 IN
      (SELECT pk1 FROM gradebook_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
    DELETE FROM gradebook_formula_alias WHERE gradebook_main_pk1 IN
      (SELECT pk1 FROM gradebook_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
    DELETE FROM gb_custom_view_alias WHERE gradebook_main_pk1 IN
      (SELECT pk1 FROM gradebook_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
    DELETE FROM gradebook_main WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
  END IF;
END //

-- gradebook_grade_rm(grade, column): the grade given (OutcomeDbPersisterImpl.deleteById) or every
-- grade of the column given (deleteByOutcomeDefId), with their attempts and their file links.
DROP PROCEDURE IF EXISTS gradebook_grade_rm //
CREATE PROCEDURE gradebook_grade_rm(IN p_p1 INT, IN p_gradebook_main_pk1 INT)
BEGIN
  DELETE af FROM attempt_files af JOIN attempt a ON a.pk1 = af.attempt_pk1 JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE g.pk1 = p_p1 OR (p_p1 IS NULL AND g.gradebook_main_pk1 = p_gradebook_main_pk1);
  DELETE a FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE g.pk1 = p_p1 OR (p_p1 IS NULL AND g.gradebook_main_pk1 = p_gradebook_main_pk1);
  DELETE FROM gradebook_grade WHERE pk1 = p_p1 OR (p_p1 IS NULL AND gradebook_main_pk1 = p_gradebook_main_pk1);
END //

-- gradebook_type_rm(category, course): the category given, or every category of the course given
-- (the course recycler); their columns are left without one, and the formula and smart view
-- symbols that named them go.
DROP PROCEDURE IF EXISTS gradebook_type_rm //
CREATE PROCEDURE gradebook_type_rm(IN p_p1 INT, IN p_crsmain_pk1 INT)
BEGIN
  UPDATE gradebook_main SET gradebook_type_pk1 = NULL WHERE gradebook_type_pk1 IN
    (SELECT pk1 FROM gradebook_type WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
  DELETE FROM gradebook_formula_alias WHERE gradebook_type_pk1 IN
    (SELECT pk1 FROM gradebook_type WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
  DELETE FROM gb_custom_view_alias WHERE gradebook_type_pk1 IN
    (SELECT pk1 FROM gradebook_type WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1));
  DELETE FROM gradebook_type WHERE pk1 = p_p1 OR (p_p1 IS NULL AND crsmain_pk1 = p_crsmain_pk1);
END //

-- gradebook_settings_rm(course) and qti_asi_data_rm(course): the course recycler's deletes.
DROP PROCEDURE IF EXISTS gradebook_settings_rm //
CREATE PROCEDURE gradebook_settings_rm(IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM gradebook_settings WHERE crsmain_pk1 = p_crsmain_pk1;
END //

DROP PROCEDURE IF EXISTS qti_asi_data_rm //
CREATE PROCEDURE qti_asi_data_rm(IN p_crsmain_pk1 INT)
BEGIN
  DELETE FROM qti_asi_data WHERE crsmain_pk1 = p_crsmain_pk1;
END //

DROP PROCEDURE IF EXISTS attempt_files_rm //
CREATE PROCEDURE attempt_files_rm(IN p_files_pk1 INT)
BEGIN
  DELETE FROM attempt_files WHERE files_pk1 = p_files_pk1;
END //

-- attempt_rm(attempt, log the deletion, group attempt): removes the attempt, or every attempt of the
-- group attempt, and their file links; the grade's attempt pointers that named them are cleared.
DROP PROCEDURE IF EXISTS attempt_rm //
CREATE PROCEDURE attempt_rm(IN p_p1 INT, IN p_log_delete CHAR(1), IN p_group_attempt_pk1 INT)
BEGIN
  CREATE OR REPLACE TEMPORARY TABLE attempt_rm_ids AS
    SELECT pk1 FROM attempt WHERE pk1 = p_p1 OR (p_p1 IS NULL AND group_attempt_pk1 = p_group_attempt_pk1);
  UPDATE gradebook_grade SET highest_attempt_pk1 = NULL WHERE highest_attempt_pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  UPDATE gradebook_grade SET lowest_attempt_pk1 = NULL WHERE lowest_attempt_pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  UPDATE gradebook_grade SET last_attempt_pk1 = NULL WHERE last_attempt_pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  UPDATE gradebook_grade SET first_attempt_pk1 = NULL WHERE first_attempt_pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  DELETE FROM attempt_files WHERE attempt_pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  DELETE FROM attempt WHERE pk1 IN (SELECT pk1 FROM attempt_rm_ids);
  DROP TEMPORARY TABLE attempt_rm_ids;
END //

-- update_gradebook_grade(attempt, grade): recomputes the grade's attempt pointers (highest,
-- lowest, first, last) and average from its attempts; the grade is the given one or, when null,
-- the attempt's.
DROP PROCEDURE IF EXISTS update_gradebook_grade //
CREATE PROCEDURE update_gradebook_grade(IN p_attempt_pk1 INT, IN p_gradebook_grade_pk1 INT)
BEGIN
  DECLARE v_grade INT;
  SET v_grade = COALESCE(p_gradebook_grade_pk1, (SELECT gradebook_grade_pk1 FROM attempt WHERE pk1 = p_attempt_pk1));
  UPDATE gradebook_grade g SET
    highest_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade AND a.score IS NOT NULL
                            ORDER BY a.score DESC, a.attempt_date, a.pk1 LIMIT 1),
    lowest_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade AND a.score IS NOT NULL
                           ORDER BY a.score, a.attempt_date, a.pk1 LIMIT 1),
    first_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade
                          ORDER BY a.attempt_date, a.pk1 LIMIT 1),
    last_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade
                         ORDER BY a.attempt_date DESC, a.pk1 DESC LIMIT 1),
    average_score = (SELECT AVG(a.score) FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade)
  WHERE g.pk1 = v_grade;
END //

-- rm_gradebook_attempts(column, attempt type) and rm_attempts_bydate(column, grade, start, end):
-- the old gradebook's bulk attempt deletes (AttemptDbPersisterImpl). The type is a clear-outcome
-- field name (Outcome.ClearOutcome): LASTATTEMPT, FIRSTATTEMPT, HIGHESTATTEMPT, LOWEST take the
-- attempt that each grade of the column points to, ALLATTEMPTS all of them. By date, the attempts
-- of the column's grades, or of the one grade, whose attempt date lies in the range (a null bound
-- leaves that side open). The attempts go with their file links; the persister recomputes
-- nothing afterwards, so each grade touched gets its attempt pointers and average recomputed
-- from the attempts left (update_gradebook_grade).
DROP PROCEDURE IF EXISTS rm_gradebook_attempts //
CREATE PROCEDURE rm_gradebook_attempts(IN p_gradebook_main_pk1 INT, IN p_attempt_type VARCHAR(20))
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_grade INT;
  DECLARE c_grades CURSOR FOR SELECT pk1 FROM gradebook_grade WHERE gradebook_main_pk1 = p_gradebook_main_pk1;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  DELETE af FROM attempt_files af JOIN attempt a ON a.pk1 = af.attempt_pk1
    JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE g.gradebook_main_pk1 = p_gradebook_main_pk1
     AND (p_attempt_type = 'ALLATTEMPTS' OR a.pk1 = CASE p_attempt_type WHEN 'LASTATTEMPT' THEN g.last_attempt_pk1
           WHEN 'FIRSTATTEMPT' THEN g.first_attempt_pk1 WHEN 'HIGHESTATTEMPT' THEN g.highest_attempt_pk1
           WHEN 'LOWEST' THEN g.lowest_attempt_pk1 END);
  DELETE a FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE g.gradebook_main_pk1 = p_gradebook_main_pk1
     AND (p_attempt_type = 'ALLATTEMPTS' OR a.pk1 = CASE p_attempt_type WHEN 'LASTATTEMPT' THEN g.last_attempt_pk1
           WHEN 'FIRSTATTEMPT' THEN g.first_attempt_pk1 WHEN 'HIGHESTATTEMPT' THEN g.highest_attempt_pk1
           WHEN 'LOWEST' THEN g.lowest_attempt_pk1 END);
  OPEN c_grades;
  refresh: LOOP
    FETCH c_grades INTO v_grade;
    IF v_done = 1 THEN LEAVE refresh; END IF;
    CALL update_gradebook_grade(NULL, v_grade);
  END LOOP;
  CLOSE c_grades;
END //

DROP PROCEDURE IF EXISTS rm_attempts_bydate //
CREATE PROCEDURE rm_attempts_bydate(IN p_gradebook_main_pk1 INT, IN p_gradebook_grade_pk1 INT,
  IN p_start_date DATETIME, IN p_end_date DATETIME)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_grade INT;
  DECLARE c_grades CURSOR FOR SELECT pk1 FROM gradebook_grade
    WHERE gradebook_main_pk1 = p_gradebook_main_pk1 OR pk1 = p_gradebook_grade_pk1;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  DELETE af FROM attempt_files af JOIN attempt a ON a.pk1 = af.attempt_pk1
    JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE (g.gradebook_main_pk1 = p_gradebook_main_pk1 OR g.pk1 = p_gradebook_grade_pk1)
     AND (p_start_date IS NULL OR a.attempt_date >= p_start_date)
     AND (p_end_date IS NULL OR a.attempt_date <= p_end_date);
  DELETE a FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
   WHERE (g.gradebook_main_pk1 = p_gradebook_main_pk1 OR g.pk1 = p_gradebook_grade_pk1)
     AND (p_start_date IS NULL OR a.attempt_date >= p_start_date)
     AND (p_end_date IS NULL OR a.attempt_date <= p_end_date);
  OPEN c_grades;
  refresh: LOOP
    FETCH c_grades INTO v_grade;
    IF v_done = 1 THEN LEAVE refresh; END IF;
    CALL update_gradebook_grade(NULL, v_grade);
  END LOOP;
  CLOSE c_grades;
END //

-- reposition_gradebook_main(column, new position): the column takes the new position among its
-- course's columns, the others in between move by one.
DROP PROCEDURE IF EXISTS reposition_gradebook_main //
CREATE PROCEDURE reposition_gradebook_main(IN p_gradebook_main_pk1 INT, IN p_new_position INT)
BEGIN
  DECLARE v_old INT;
  DECLARE v_course INT;
  SELECT position, crsmain_pk1 INTO v_old, v_course FROM gradebook_main WHERE pk1 = p_gradebook_main_pk1;
  IF p_new_position > v_old THEN
    UPDATE gradebook_main x SET x.position = x.position - 1 WHERE x.position > v_old AND x.position <= p_new_position
       AND x.crsmain_pk1 = v_course AND x.pk1 <> p_gradebook_main_pk1;
  ELSE
    UPDATE gradebook_main x SET x.position = x.position + 1 WHERE x.position >= p_new_position AND x.position < v_old
       AND x.crsmain_pk1 = v_course AND x.pk1 <> p_gradebook_main_pk1;
  END IF;
  UPDATE gradebook_main SET position = p_new_position WHERE pk1 = p_gradebook_main_pk1;
END //

-- Grade history (GradeHistoryDAO): gb2_attempt_logger / gb2_grade_logger(row, modifier, modifier's
-- address, event key, operation bits) log the attempt's or grade's state with the student's and
-- the modifier's names; bit 2 (DELETED) marks a deletion.
DROP PROCEDURE IF EXISTS gb2_attempt_logger //
CREATE PROCEDURE gb2_attempt_logger(IN p_pk1 INT, IN p_modifier_pk1 INT, IN p_modifier_ip VARCHAR(64),
  IN p_event_key VARCHAR(100), IN p_opcode INT)
BEGIN
  INSERT INTO gradebook_log (gradebook_main_pk1, user_pk1, grade, instructor_comments, for_student_comments,
    date_logged, attempt_creation, deletion_event_ind, modifier_pk1, modifier_ipaddress, modifier_username,
    modifier_firstname, modifier_lastname, modifier_role, username, firstname, lastname, event_key, exempt_ind)
  SELECT g.gradebook_main_pk1, u.pk1, a.grade, a.instructor_comments, a.student_comments, NOW(), a.attempt_date,
         IF(p_opcode & 2 = 2, 'Y', 'N'), p_modifier_pk1, p_modifier_ip, m.user_id, m.firstname, m.lastname,
         (SELECT mcu.role FROM course_users mcu WHERE mcu.users_pk1 = p_modifier_pk1 AND mcu.crsmain_pk1 = cu.crsmain_pk1 LIMIT 1),
         u.user_id, u.firstname, u.lastname, p_event_key, a.exempt_ind
    FROM attempt a
    JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
    LEFT JOIN course_users cu ON cu.pk1 = g.course_users_pk1
    LEFT JOIN users u ON u.pk1 = cu.users_pk1
    LEFT JOIN users m ON m.pk1 = p_modifier_pk1
   WHERE a.pk1 = p_pk1;
END //

DROP PROCEDURE IF EXISTS gb2_grade_logger //
CREATE PROCEDURE gb2_grade_logger(IN p_pk1 INT, IN p_modifier_pk1 INT, IN p_modifier_ip VARCHAR(64),
  IN p_event_key VARCHAR(100), IN p_opcode INT)
BEGIN
  INSERT INTO gradebook_log (gradebook_main_pk1, user_pk1, grade, instructor_comments, for_student_comments,
    date_logged, deletion_event_ind, modifier_pk1, modifier_ipaddress, modifier_username, modifier_firstname,
    modifier_lastname, modifier_role, username, firstname, lastname, event_key, exempt_ind)
  SELECT g.gradebook_main_pk1, u.pk1, g.manual_grade, g.comments, g.for_student_comments, NOW(),
         IF(p_opcode & 2 = 2, 'Y', 'N'), p_modifier_pk1, p_modifier_ip, m.user_id, m.firstname, m.lastname,
         (SELECT mcu.role FROM course_users mcu WHERE mcu.users_pk1 = p_modifier_pk1 AND mcu.crsmain_pk1 = cu.crsmain_pk1 LIMIT 1),
         u.user_id, u.firstname, u.lastname, p_event_key, g.exempt_ind
    FROM gradebook_grade g
    LEFT JOIN course_users cu ON cu.pk1 = g.course_users_pk1
    LEFT JOIN users u ON u.pk1 = cu.users_pk1
    LEFT JOIN users m ON m.pk1 = p_modifier_pk1
   WHERE g.pk1 = p_pk1;
END //

-- add_all_sys_status_cviews(course): the course's system smart views ('S') on the two attempt
-- statuses the grid marks (GradeDTO: needs grading, in progress), each once; the status is the
-- attempt status's stored value.
DROP PROCEDURE IF EXISTS add_all_sys_status_cviews //
CREATE PROCEDURE add_all_sys_status_cviews(IN p_p_crsmain_pk1 INT)
BEGIN
  INSERT INTO gradebook_custom_view (crsmain_pk1, title, view_type, favorite_ind, json_text)
  SELECT p_p_crsmain_pk1, s.title, 'S', 'N', s.json_text
    FROM (SELECT 'Needs Grading' title, '{"status":"6"}' json_text
          UNION ALL SELECT 'In Progress', '{"status":"3"}') s
   WHERE NOT EXISTS (SELECT 1 FROM gradebook_custom_view v
                      WHERE v.crsmain_pk1 = p_p_crsmain_pk1 AND v.view_type = 'S' AND v.title = s.title);
END //

-- pop_gradebook_stuff(course): what the Grade Center of a course reads before anything is made
-- in it: its settings row (GradebookSettingsDAO.getSettingsForCourse), its system grading
-- schemas, copied with their symbols from the predefined ones (GradingSchemaDAO.
-- loadByCourseIdAndTitle, system-defined only), and its system smart views. (Its one caller, the
-- grade center recycle, stops before it on MariaDB: see gradebook_main_rm.)
DROP PROCEDURE IF EXISTS pop_gradebook_stuff //
CREATE PROCEDURE pop_gradebook_stuff(IN p_p_crsmain_pk1 INT)
BEGIN
  DECLARE v_done INT DEFAULT 0;
  DECLARE v_pre INT;
  DECLARE v_new INT;
  DECLARE c_pre CURSOR FOR
    SELECT t.pk1 FROM predefined_gb_translator t
     WHERE NOT EXISTS (SELECT 1 FROM gradebook_translator x WHERE x.crsmain_pk1 = p_p_crsmain_pk1 AND x.title = t.title);
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_done = 1;
  INSERT INTO gradebook_settings (crsmain_pk1)
  SELECT p_p_crsmain_pk1 FROM DUAL
   WHERE NOT EXISTS (SELECT 1 FROM gradebook_settings WHERE crsmain_pk1 = p_p_crsmain_pk1);
  OPEN c_pre;
  copy_schemas: LOOP
    FETCH c_pre INTO v_pre;
    IF v_done = 1 THEN LEAVE copy_schemas; END IF;
    INSERT INTO gradebook_translator (crsmain_pk1, title, date_added, date_modified, table_ind, percentage_ind,
      numeric_ind, user_defined, scale_type)
    SELECT p_p_crsmain_pk1, title, NOW(), NOW(), table_ind, percentage_ind, numeric_ind, user_defined_ind, scale_type
      FROM predefined_gb_translator WHERE pk1 = v_pre;
    SET v_new = LAST_INSERT_ID();
    INSERT INTO gradebook_symbol (gradebook_translator_pk1, symbol, absolute_translation, lower_bound, upper_bound)
    SELECT v_new, symbol, absolute_translation, lower_bound, upper_bound
      FROM predefined_gb_symbol WHERE predefined_gb_translator_pk1 = v_pre;
  END LOOP;
  CLOSE c_pre;
  CALL add_all_sys_status_cviews(p_p_crsmain_pk1);
END //

DELIMITER ;

-- ===== early warning display views =====
-- student_count: the course's students; warned_count: those whose status for the rule is 'Y'.
CREATE OR REPLACE VIEW ews_rule_course_vw AS
SELECT er.pk1 ews_rule_pk1, er.name rule_name, er.rule_type, er.rule_cmp_type, er.rule_value,
       er.available_ind, er.last_refresh_date, er.course_main_pk1, er.rule_item_pk1, er.attempt_selection,
       (SELECT COUNT(*) FROM course_users cu WHERE cu.crsmain_pk1 = er.course_main_pk1 AND cu.role = 'S') student_count,
       (SELECT COUNT(*) FROM ews_status es WHERE es.ews_rule_pk1 = er.pk1 AND es.rule_status_ind = 'Y') warned_count
  FROM ews_rule er;

CREATE OR REPLACE VIEW ews_status_course_vw AS
SELECT er.course_main_pk1, es.course_users_pk1, er.pk1 ews_rule_pk1, es.pk1 ews_status_pk1, u.user_id,
       u.lastname, u.firstname, er.name rule_name, es.rule_status_value, es.rule_status_ind,
       es.last_notified_date, er.available_ind, er.rule_type, er.rule_cmp_type, er.rule_value,
       er.attempt_selection, er.rule_item_pk1
  FROM ews_status es
  JOIN ews_rule er ON er.pk1 = es.ews_rule_pk1
  JOIN course_users cu ON cu.pk1 = es.course_users_pk1
  JOIN users u ON u.pk1 = cu.users_pk1;

-- ===== Grade Center grade view =====
-- gb2_score_and_attempt_vw (GradeWithAttemptScore, GradeDAO): one row a grade, with the course
-- (book_pk1), the column's grading period and the attempt that counts by the column's aggregation
-- model (1/none last, 2 highest, 3 lowest, 4 first, 5 average: the last attempt with the average
-- score); num_attempts 'M' for several attempts, '1' for one, '0' for none.
CREATE OR REPLACE VIEW gb2_score_and_attempt_vw AS
SELECT g.pk1, gm.crsmain_pk1 book_pk1, g.gradebook_main_pk1, gm.grading_term_pk1, g.course_users_pk1,
       a.pk1 attempt_pk1, a.status,
       CASE WHEN gm.aggregation_model = '5' THEN g.average_score ELSE a.score END attempt_score,
       a.grade attempt_grade, a.attempt_date, g.manual_score, g.manual_grade, g.version, g.comments,
       a.comment_public_ind attempt_feedback_public_ind, a.instructor_comments attempt_feedback,
       g.for_student_comments, g.exempt_ind, g.excluded_ind, g.exempt_attempt_ind,
       CASE (SELECT COUNT(*) FROM attempt x WHERE x.gradebook_grade_pk1 = g.pk1)
            WHEN 0 THEN '0' WHEN 1 THEN '1' ELSE 'M' END num_attempts
  FROM gradebook_grade g
  JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
  LEFT JOIN attempt a ON a.pk1 = CASE gm.aggregation_model WHEN '2' THEN g.highest_attempt_pk1
                                                           WHEN '3' THEN g.lowest_attempt_pk1
                                                           WHEN '4' THEN g.first_attempt_pk1
                                                           ELSE g.last_attempt_pk1 END;

-- Portfolio, deployments, forms, lists, evidence areas: the tables of their
-- DbMaps and annotated classes, with the columns they name, and the views the loaders read.
-- MariaDB (the code's "mysql" type); re-runnable. Booleans are CHAR(1) 'Y'/'N', enums their
-- mapped codes. Inserts are plain (AUTO_INCREMENT keys read back), so no _cr/_rm procedures.
-- The Oracle/SQL Server table function material_list_mem_count has no MariaDB form (MariaDB has
-- no table-valued functions); the recipient counts that select from it are followed through the
-- code only.
-- A deployment's contacts, reminders, list mappings and announcement links, a form's steps (and their
-- fields and instructions), a list definition's work context mappings and criteria (and their values),
-- a portfolio page's content and evidence links, a page template's content links, a portfolio
-- template's page templates and a comment's portfolio link (to user_comment,
-- content-navigation-metadata.sql) go with it by foreign keys ON DELETE CASCADE: the deletes of the
-- code remove the parent row only. Those keys name tables made further down, and a re-run drops
-- parents before children: no key checks while this file loads.
SET FOREIGN_KEY_CHECKS = 0;

DROP VIEW IF EXISTS list_definition_vw;
DROP VIEW IF EXISTS material_list_mem_count_vw;
DROP VIEW IF EXISTS deployment_stats_vw;
DROP VIEW IF EXISTS x_work_ctx_vw;
DROP VIEW IF EXISTS work_ctx_info;

DROP TABLE IF EXISTS deployment_contact;
CREATE TABLE deployment_contact (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  deployment_pk1 INT,
  users_pk1 INT,
  FOREIGN KEY (deployment_pk1) REFERENCES deployment (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_reminder;
CREATE TABLE deployment_reminder (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  deployment_pk1 INT,
  send_time_relative INT,
  send_time_absolute DATETIME,
  send_time_units VARCHAR(64),
  send_time_base VARCHAR(64),
  repeat_enabled CHAR(1),
  repeat_interval INT,
  repeat_interval_units VARCHAR(64),
  message TEXT,
  subject TEXT,
  instrument_link_msg VARCHAR(255),
  last_sent DATETIME,
  FOREIGN KEY (deployment_pk1) REFERENCES deployment (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_announcements;
CREATE TABLE deployment_announcements (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  deployment_pk1 INT,
  announcement_pk1 INT,
  ext_announcement_id VARCHAR(255),
  course_pk1 INT,
  FOREIGN KEY (deployment_pk1) REFERENCES deployment (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_response;
CREATE TABLE deployment_response (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  deployment_pk1 INT,
  materialized_list_pk1 INT,
  email VARCHAR(255),
  token VARCHAR(255),
  status VARCHAR(64),
  received_date DATETIME,
  include_in_reports CHAR(1),
  user_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_content;
CREATE TABLE evdnc_content (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_tmplt_content_pk1 INT,
  evdnc_pk1 INT,
  display_order INT,
  content_type VARCHAR(64),
  title TEXT,
  instruction TEXT,
  instruction_visible_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_tmplt_content;
CREATE TABLE evdnc_tmplt_content (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_tmplt_pk1 INT,
  display_order INT,
  content_type VARCHAR(64),
  title TEXT,
  instruction TEXT,
  instruction_visible_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_tmplt_deployment;
CREATE TABLE evdnc_tmplt_deployment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_tmplt_pk1 INT,
  deployment_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc;
CREATE TABLE evdnc (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_tmplt_pk1 INT,
  users_pk1 INT,
  parent_pk1 INT,
  response_pk1 INT,
  title TEXT,
  description TEXT,
  submission_comment TEXT,
  reflection LONGTEXT,
  reflection_type CHAR(1),
  submission_ind CHAR(1),
  submission_date DATETIME,
  tab_status_style VARCHAR(255),
  tab_status_build VARCHAR(255),
  tab_status_reflect VARCHAR(255),
  tab_status_settings VARCHAR(255),
  instant_eval_ind CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_comment;
CREATE TABLE evdnc_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_pk1 INT,
  user_comment_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_review;
CREATE TABLE evdnc_review (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_pk1 INT,
  reviewer_pk1 INT,
  self_review_ind CHAR(1),
  published_ind CHAR(1),
  published_date DATETIME,
  comments LONGTEXT,
  comments_type CHAR(1),
  comments_visible_ind CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME,
  read_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_file;
CREATE TABLE evdnc_file (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_content_pk1 INT,
  files_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_tmplt;
CREATE TABLE evdnc_tmplt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  parent_pk1 INT,
  instrument_key VARCHAR(255),
  title TEXT,
  description TEXT,
  instructions LONGTEXT,
  instructions_format_type CHAR(1),
  artifact_instructions TEXT,
  reflection_required_ind CHAR(1),
  available_ind CHAR(1),
  public_ind CHAR(1),
  proxy_allowed_ind CHAR(1),
  copy_allowed_ind CHAR(1),
  disclaimer_required_ind CHAR(1),
  disclaimer LONGTEXT,
  self_eval_allowed_ind CHAR(1),
  comment_allowed_ind CHAR(1),
  tab_hidden_build CHAR(1),
  tab_hidden_benchmark CHAR(1),
  tab_hidden_rubric CHAR(1),
  tab_status_build VARCHAR(255),
  tab_status_benchmark VARCHAR(255),
  tab_status_rubric VARCHAR(255),
  tab_status_settings VARCHAR(255),
  instant_eval_ind CHAR(1),
  resubmit_rule VARCHAR(64),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS evdnc_text;
CREATE TABLE evdnc_text (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  evdnc_content_pk1 INT,
  txt LONGTEXT,
  txt_type CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS field;
CREATE TABLE field (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  attribute_name VARCHAR(255),
  attribute_entity_type VARCHAR(255),
  cols_width INT,
  help LONGTEXT,
  bb_required_ind CHAR(1),
  hidden_ind CHAR(1),
  required_ind CHAR(1),
  writable_ind CHAR(1),
  label TEXT,
  default_value TEXT,
  rows_height INT,
  step_pk1 INT,
  display_order INT,
  field_type VARCHAR(64),
  FOREIGN KEY (step_pk1) REFERENCES step (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS entity_form;
CREATE TABLE entity_form (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  entity_id VARCHAR(255),
  form_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS form;
CREATE TABLE form (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  integration_key VARCHAR(255),
  default_ind CHAR(1),
  system_available_ind CHAR(1),
  instructions LONGTEXT,
  text_format_type CHAR(1),
  hidden_ind CHAR(1),
  page_header TEXT,
  title VARCHAR(255),
  entity_key VARCHAR(255),
  description TEXT,
  unit_restricted_ind CHAR(1),
  unit_children_ind CHAR(1),
  CONSTRAINT form_ak1 UNIQUE (integration_key),
  CONSTRAINT form_ak2 UNIQUE (title, entity_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS instructions;
CREATE TABLE instructions (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  instructions LONGTEXT,
  text_format_type CHAR(1),
  step_pk1 INT,
  display_order INT,
  FOREIGN KEY (step_pk1) REFERENCES step (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS step;
CREATE TABLE step (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  title TEXT,
  form_pk1 INT,
  display_order INT,
  FOREIGN KEY (form_pk1) REFERENCES form (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS criterion_value;
CREATE TABLE criterion_value (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  list_criterion_pk1 INT,
  value VARCHAR(255),
  FOREIGN KEY (list_criterion_pk1) REFERENCES list_criterion (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS email_list_member;
CREATE TABLE email_list_member (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  materialized_list_pk1 INT,
  email_address VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS list_criterion;
CREATE TABLE list_criterion (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  list_definition_pk1 INT,
  entity_type VARCHAR(255),
  attribute_name VARCHAR(255),
  operator VARCHAR(64),
  FOREIGN KEY (list_definition_pk1) REFERENCES list_definition (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS list_definition;
CREATE TABLE list_definition (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  name TEXT,
  description TEXT,
  type VARCHAR(64),
  context_avail_ind VARCHAR(64),
  type_key VARCHAR(255),
  available_ind CHAR(1),
  refreshable_ind CHAR(1),
  point_of_contact VARCHAR(255),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_list_def;
CREATE TABLE deployment_list_def (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  list_definition_pk1 INT,
  deployment_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS materialized_list;
CREATE TABLE materialized_list (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  list_definition_pk1 INT,
  name TEXT,
  description TEXT,
  timestamp DATETIME DEFAULT CURRENT_TIMESTAMP,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_recipient;
CREATE TABLE deployment_recipient (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  materialized_list_pk1 INT,
  user_pk1 INT,
  course_pk1 INT,
  email_address VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment_mat_list;
CREATE TABLE deployment_mat_list (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  materialized_list_pk1 INT,
  deployment_pk1 INT,
  send_time DATETIME,
  FOREIGN KEY (deployment_pk1) REFERENCES deployment (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS work_ctx_list_def;
CREATE TABLE work_ctx_list_def (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  list_definition_pk1 INT,
  work_ctx_pk1 INT,
  FOREIGN KEY (list_definition_pk1) REFERENCES list_definition (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS deployment;
CREATE TABLE deployment (
  already_submitted_msg LONGTEXT,
  already_submitted_tft CHAR(1),
  work_ctx_pk1 INT,
  parent_deployment_pk1 INT,
  course_announce_subj TEXT,
  course_announce_msg LONGTEXT,
  course_announce_tft CHAR(1),
  course_announce_link_msg VARCHAR(255),
  system_announce_subj TEXT,
  system_announce_msg LONGTEXT,
  system_announce_tft CHAR(1),
  system_announce_link_msg VARCHAR(255),
  collection_key VARCHAR(255),
  email_announce_msg LONGTEXT,
  email_announce_subj TEXT,
  email_announce_from VARCHAR(255),
  email_announce_link_msg VARCHAR(255),
  end_date DATETIME,
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  instrument_type VARCHAR(255),
  is_anonymous CHAR(1),
  is_course_announce CHAR(1),
  is_email_deploy CHAR(1),
  create_ctxt_list CHAR(1),
  is_perm_system_announce CHAR(1),
  is_perm_course_announce CHAR(1),
  is_sys_announce CHAR(1),
  name TEXT,
  description TEXT,
  not_available_msg LONGTEXT,
  not_available_tft CHAR(1),
  submitted_msg LONGTEXT,
  submitted_tft CHAR(1),
  start_date DATETIME,
  scheduled_start_date DATETIME,
  scheduled_end_date DATETIME,
  status VARCHAR(64),
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_tmplt_deployment;
CREATE TABLE prtfl_tmplt_deployment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_tmplt_pk1 INT,
  deployment_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_tmplt;
CREATE TABLE prtfl_tmplt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_style_pk1 INT,
  work_ctx_pk1 INT,
  parent_pk1 INT,
  title TEXT,
  name TEXT,
  description TEXT,
  instructions TEXT,
  instrument_key VARCHAR(255),
  page_customizable_ind CHAR(1),
  reflection_required_ind CHAR(1),
  disclaimer_required_ind CHAR(1),
  public_ind CHAR(1),
  proxy_allowed_ind CHAR(1),
  copy_allowed_ind CHAR(1),
  self_eval_allowed_ind CHAR(1),
  comment_allowed_ind CHAR(1),
  tab_status_style VARCHAR(255),
  tab_status_build VARCHAR(255),
  tab_status_benchmark VARCHAR(255),
  tab_status_rubric VARCHAR(255),
  tab_status_settings VARCHAR(255),
  dtcreated DATETIME,
  dtmodified DATETIME,
  available_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_cntnt;
CREATE TABLE prtfl_cntnt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_page_pk1 INT,
  cntnt_pk1 INT,
  display_order INT,
  FOREIGN KEY (prtfl_page_pk1) REFERENCES prtfl_page (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_course;
CREATE TABLE prtfl_course (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  crsmain_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl;
CREATE TABLE prtfl (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_tmplt_pk1 INT,
  prtfl_style_pk1 INT,
  users_pk1 INT,
  response_pk1 INT,
  parent_pk1 INT,
  title TEXT,
  description TEXT,
  submission_comment TEXT,
  acc_accounts_ind CHAR(1),
  available_ind CHAR(1),
  comment_shared_ind CHAR(1),
  evaluation_viewable_ind CHAR(1),
  submission_ind CHAR(1),
  complete_ind CHAR(1),
  submission_date DATETIME,
  reflection LONGTEXT,
  reflection_type CHAR(1),
  basic_ind CHAR(1),
  tab_status_style VARCHAR(255),
  tab_status_build VARCHAR(255),
  tab_status_reflect VARCHAR(255),
  tab_status_settings VARCHAR(255),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_comment;
CREATE TABLE prtfl_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  user_comment_pk1 INT,
  FOREIGN KEY (user_comment_pk1) REFERENCES user_comment (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_review;
CREATE TABLE prtfl_review (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  reviewer_pk1 INT,
  self_review_ind CHAR(1),
  published_ind CHAR(1),
  published_date DATETIME,
  comments LONGTEXT,
  comments_type CHAR(1),
  comments_visible_ind CHAR(1),
  read_ind CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_evdnc;
CREATE TABLE prtfl_evdnc (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_page_pk1 INT,
  evdnc_pk1 INT,
  display_order INT,
  deletable_ind CHAR(1),
  FOREIGN KEY (prtfl_page_pk1) REFERENCES prtfl_page (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_folder_association;
CREATE TABLE prtfl_folder_association (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  prtfl_folder_pk1 INT,
  dtcreated DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_folder;
CREATE TABLE prtfl_folder (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  parent_pk1 INT,
  users_pk1 INT,
  title TEXT,
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Legacy (basic) portfolios, their comments, the users they are shared with and their folder
-- links: read by the my-portfolio and received-portfolio searches beside the prtfl rows.
DROP TABLE IF EXISTS pflio;
CREATE TABLE pflio (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  owner_users_pk1 INT,
  title VARCHAR(255),
  description TEXT,
  available_ind CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pflio_comment;
CREATE TABLE pflio_comment (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  pflio_pk1 INT,
  users_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pflio_acc_user;
CREATE TABLE pflio_acc_user (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  pflio_pk1 INT,
  users_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS pflio_folder_association;
CREATE TABLE pflio_folder_association (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  pflio_pk1 INT,
  prtfl_folder_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_layout;
CREATE TABLE prtfl_layout (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  layout_id VARCHAR(255),
  image_url VARCHAR(255),
  css_url VARCHAR(255),
  title TEXT,
  description TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- The layout a new portfolio's default style takes (PortfolioDbPersisterImpl looks it up by the
-- layout id "default").
INSERT INTO prtfl_layout (layout_id, title) VALUES ('default', 'default');

DROP TABLE IF EXISTS prtfl_page;
CREATE TABLE prtfl_page (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  prtfl_page_tmplt_pk1 INT,
  title TEXT,
  description TEXT,
  display_order INT,
  header_available_ind CHAR(1),
  header LONGTEXT,
  header_type CHAR(1),
  footer_available_ind CHAR(1),
  footer LONGTEXT,
  footer_type CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_tmplt_content;
CREATE TABLE prtfl_tmplt_content (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_page_tmplt_pk1 INT,
  evdnc_tmplt_pk1 INT,
  display_order INT,
  editable_ind VARCHAR(255),
  FOREIGN KEY (prtfl_page_tmplt_pk1) REFERENCES prtfl_page_tmplt (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_page_tmplt;
CREATE TABLE prtfl_page_tmplt (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_tmplt_pk1 INT,
  display_order INT,
  removable_ind CHAR(1),
  instructions TEXT,
  title TEXT,
  description TEXT,
  footer LONGTEXT,
  footer_type CHAR(1),
  header LONGTEXT,
  header_type CHAR(1),
  footer_available_ind CHAR(1),
  header_available_ind CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME,
  FOREIGN KEY (prtfl_tmplt_pk1) REFERENCES prtfl_tmplt (pk1) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_pass;
CREATE TABLE prtfl_pass (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  password_ind CHAR(1),
  password VARCHAR(255),
  email_addresses TEXT,
  title TEXT,
  expire_date DATETIME,
  sent_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_portal_role;
CREATE TABLE prtfl_portal_role (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  portal_role_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_style;
CREATE TABLE prtfl_style (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_layout_pk1 INT,
  background_image_pk1 INT,
  buttonstyles_pk1 INT,
  header_height INT,
  footer_height INT,
  header LONGTEXT,
  header_type CHAR(1),
  footer LONGTEXT,
  footer_type CHAR(1),
  font VARCHAR(255),
  font_color VARCHAR(255),
  font_size VARCHAR(255),
  page_font VARCHAR(255),
  page_font_color VARCHAR(255),
  page_font_size VARCHAR(255),
  sec_font VARCHAR(255),
  sec_font_color VARCHAR(255),
  sec_font_size VARCHAR(255),
  nav_font VARCHAR(255),
  nav_font_color VARCHAR(255),
  nav_font_size VARCHAR(255),
  background_color VARCHAR(255),
  nav_background_color VARCHAR(255),
  navigation_style VARCHAR(255),
  header_available_ind CHAR(1),
  footer_available_ind CHAR(1),
  page_title_hidden_ind CHAR(1),
  sec_title_hidden_ind CHAR(1),
  header_editable_ind CHAR(1),
  footer_editable_ind CHAR(1),
  font_editable_ind CHAR(1),
  page_font_editable_ind CHAR(1),
  sec_font_editable_ind CHAR(1),
  nav_font_editable_ind CHAR(1),
  page_font_default_ind CHAR(1),
  sec_font_default_ind CHAR(1),
  nav_font_default_ind CHAR(1),
  bg_editable_ind CHAR(1),
  layout_editable_ind CHAR(1),
  dtcreated DATETIME,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_user;
CREATE TABLE prtfl_user (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  prtfl_pk1 INT,
  users_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS prtfl_x_folder;
CREATE TABLE prtfl_x_folder (
  ancestor_pk1 INT,
  descendant_pk1 INT,
  distance INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Work contexts and their users, read by the list, template and discovery searches. Other areas
-- may own these tables: they are made only where missing.
CREATE TABLE IF NOT EXISTS work_ctx (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The placeholder column of a work context (WorkContext's dummyAttribute, always empty): its insert
-- and update name a column.
ALTER TABLE work_ctx ADD COLUMN IF NOT EXISTS dummy_col CHAR(1);

CREATE TABLE IF NOT EXISTS x_work_ctx (
  ancestor_pk1 INT NOT NULL,
  descendant_pk1 INT NOT NULL,
  distance INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS clp_work_ctx_user (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT NOT NULL,
  user_pk1 INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The outcomes contexts (operating unit, program, course, educational experience, work space) of
-- a work context, the persons of users and the responses they own: read by a user's open
-- instrument responses and the context discovery queries.
CREATE TABLE IF NOT EXISTS clp_operating_unit (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  title VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS clp_program (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  title VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS clp_course (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  title VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS clp_ee (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  title VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS clp_work_space (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  work_ctx_pk1 INT,
  name VARCHAR(255),
  clp_operating_unit_pk1 INT,
  clp_program_pk1 INT,
  clp_course_pk1 INT,
  clp_ee_pk1 INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The person of each user, and the responses that name their user (the response manager writes
-- user_pk1 for each list member that is a user), as InstrumentResponseQuery joins them.
DROP TABLE IF EXISTS clp_person, clp_deployment_response;
CREATE OR REPLACE VIEW clp_person AS SELECT pk1, pk1 AS user_pk1 FROM users;

CREATE OR REPLACE VIEW clp_deployment_response AS
  SELECT pk1, pk1 AS deployment_response_pk1, user_pk1 AS clp_person_pk1 FROM deployment_response
  WHERE user_pk1 IS NOT NULL;

-- The description, batch uid and public flag of each outcomes context, read by the work context
-- info searches.
ALTER TABLE clp_operating_unit ADD COLUMN IF NOT EXISTS description TEXT,
  ADD COLUMN IF NOT EXISTS batch_uid VARCHAR(256), ADD COLUMN IF NOT EXISTS public_ind CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE clp_program ADD COLUMN IF NOT EXISTS description TEXT,
  ADD COLUMN IF NOT EXISTS batch_uid VARCHAR(256), ADD COLUMN IF NOT EXISTS public_ind CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE clp_course ADD COLUMN IF NOT EXISTS description TEXT,
  ADD COLUMN IF NOT EXISTS batch_uid VARCHAR(256), ADD COLUMN IF NOT EXISTS public_ind CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE clp_ee ADD COLUMN IF NOT EXISTS description TEXT,
  ADD COLUMN IF NOT EXISTS batch_uid VARCHAR(256), ADD COLUMN IF NOT EXISTS public_ind CHAR(1) NOT NULL DEFAULT 'N';
ALTER TABLE clp_work_space ADD COLUMN IF NOT EXISTS description TEXT,
  ADD COLUMN IF NOT EXISTS batch_uid VARCHAR(256), ADD COLUMN IF NOT EXISTS public_ind CHAR(1) NOT NULL DEFAULT 'N';

-- One row a work context with its owner (the outcomes context that holds it): the owner's key,
-- type (the ContextDiscoveryQuery.ContextType names), title, description, batch uid and public flag.
CREATE VIEW work_ctx_info AS
  SELECT ou.work_ctx_pk1 AS pk1, ou.pk1 AS owner_pk1, 'OPERATING_UNIT' AS owner_type, ou.title,
         ou.description, ou.batch_uid, ou.public_ind FROM clp_operating_unit ou
  UNION ALL
  SELECT pg.work_ctx_pk1, pg.pk1, 'PROGRAM', pg.title, pg.description, pg.batch_uid, pg.public_ind
  FROM clp_program pg
  UNION ALL
  SELECT cr.work_ctx_pk1, cr.pk1, 'COURSE', cr.title, cr.description, cr.batch_uid, cr.public_ind
  FROM clp_course cr
  UNION ALL
  SELECT ee.work_ctx_pk1, ee.pk1, 'EDUCATIONAL_EXPERIENCE', ee.title, ee.description, ee.batch_uid, ee.public_ind
  FROM clp_ee ee
  UNION ALL
  SELECT ws.work_ctx_pk1, ws.pk1,
         CASE WHEN ws.clp_operating_unit_pk1 IS NOT NULL THEN 'OPERATING_UNIT_WORK_SPACE'
              WHEN ws.clp_program_pk1 IS NOT NULL THEN 'PROGRAM_WORK_SPACE'
              WHEN ws.clp_course_pk1 IS NOT NULL THEN 'COURSE_WORK_SPACE'
              ELSE 'EDUCATIONAL_EXPERIENCE_WORK_SPACE' END,
         ws.name, ws.description, ws.batch_uid, ws.public_ind
  FROM clp_work_space ws;

-- Ancestor/descendant pairs of work contexts.
CREATE VIEW x_work_ctx_vw AS
  SELECT x.ancestor_pk1, x.descendant_pk1, x.distance FROM x_work_ctx x;

-- Deployments with their response count (received) and recipient count (all responses).
CREATE VIEW deployment_stats_vw AS
  SELECT d.*,
         (SELECT COUNT(*) FROM deployment_response r WHERE r.deployment_pk1 = d.pk1 AND r.status = 'RE') AS response_count,
         (SELECT COUNT(*) FROM deployment_response r WHERE r.deployment_pk1 = d.pk1) AS recipient_count
  FROM deployment d;

-- Members of each materialised list: e-mail members and (advanced/context list) recipients.
CREATE VIEW material_list_mem_count_vw AS
  SELECT ml.pk1 AS materialized_list_pk1,
         (SELECT COUNT(*) FROM email_list_member e WHERE e.materialized_list_pk1 = ml.pk1)
         + (SELECT COUNT(*) FROM deployment_recipient r WHERE r.materialized_list_pk1 = ml.pk1) AS num_members
  FROM materialized_list ml;

-- List definitions with their number of versions and their current (latest) materialised list.
CREATE VIEW list_definition_vw AS
  SELECT l.pk1, l.name, l.description, l.type, l.context_avail_ind, l.type_key, l.available_ind,
         l.refreshable_ind, l.point_of_contact, l.dtcreated, l.dtmodified,
         (SELECT COUNT(*) FROM materialized_list m WHERE m.list_definition_pk1 = l.pk1) AS versions,
         ml.pk1 AS ml_pk1, ml.name AS ml_name, ml.description AS ml_description, ml.timestamp AS ml_timestamp,
         l.pk1 AS list_def_pk1, COALESCE(c.num_members, 0) AS num_members
  FROM list_definition l
  LEFT OUTER JOIN materialized_list ml
    ON ml.pk1 = (SELECT MAX(m2.pk1) FROM materialized_list m2 WHERE m2.list_definition_pk1 = l.pk1)
  LEFT OUTER JOIN material_list_mem_count_vw c ON c.materialized_list_pk1 = ml.pk1;

SET FOREIGN_KEY_CHECKS = 1;

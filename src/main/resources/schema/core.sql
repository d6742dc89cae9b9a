-- Core: tables and procedures of the persistence core's jobs, in the default database
-- bb_bb60. MariaDB, re-runnable.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.

-- cross-JVM cache signals (BbPersistenceManager: LoadSignalTimesQuery, touch_cache)
DROP TABLE IF EXISTS cache_tokens;
CREATE TABLE cache_tokens (
  cache_key VARCHAR(255) NOT NULL PRIMARY KEY,
  last_modified DATETIME(3) NULL
) ENGINE=InnoDB;

-- personal-information column access (PersonalInformationAccessDbMap)
DROP TABLE IF EXISTS user_column_access;
CREATE TABLE user_column_access (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  column_name VARCHAR(100) NOT NULL,
  default_display_seq INT NULL,
  default_display_title VARCHAR(255) NULL,
  default_display_ind CHAR(1) NOT NULL DEFAULT 'Y',
  default_edit_ind CHAR(1) NOT NULL DEFAULT 'Y',
  display_seq INT NULL,
  display_title VARCHAR(255) NULL,
  display_ind CHAR(1) NOT NULL DEFAULT 'Y',
  edit_ind CHAR(1) NOT NULL DEFAULT 'Y',
  UNIQUE KEY user_column_access_name (column_name)
) ENGINE=InnoDB;

-- SIS data sources (DataSourceDbMap)
DROP TABLE IF EXISTS data_source;
CREATE TABLE data_source (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  batch_uid VARCHAR(256) NOT NULL,
  description VARCHAR(4000) NULL,
  UNIQUE KEY data_source_batch_uid (batch_uid)
) ENGINE=InnoDB;

DELIMITER //

-- Stamps the cache token with the current time (creating it) and returns that time.
DROP PROCEDURE IF EXISTS touch_cache //
CREATE PROCEDURE touch_cache(IN p_p_cache_key VARCHAR(255), OUT p_p_last_modified DATETIME(3))
BEGIN
  SET p_p_last_modified = NOW(3);
  INSERT INTO cache_tokens (cache_key, last_modified) VALUES (p_p_cache_key, p_p_last_modified)
    ON DUPLICATE KEY UPDATE last_modified = p_p_last_modified;
END //

-- Insert of a data source (InsertProcedureQuery): batch uid, description; returns pk1.
DROP PROCEDURE IF EXISTS data_source_cr //
CREATE PROCEDURE data_source_cr(IN p_batch_uid VARCHAR(256), IN p_description VARCHAR(4000), OUT p_pk1 INT)
BEGIN
  INSERT INTO data_source (batch_uid, description) VALUES (p_batch_uid, p_description);
  SET p_pk1 = LAST_INSERT_ID();
END //

-- Delete of a data source (DeleteProcedureQuery) by pk1.
DROP PROCEDURE IF EXISTS data_source_rm //
CREATE PROCEDURE data_source_rm(IN p_p1 INT)
BEGIN
  DELETE FROM data_source WHERE pk1 = p_p1;
END //

DELIMITER ;

-- SQL Server's built-in functions that the code's non-Oracle SQL text calls unqualified
-- (len(s), getdate()), for the "mysql" type that takes that text.
DELIMITER //
DROP FUNCTION IF EXISTS len //
CREATE FUNCTION len(p_value LONGTEXT) RETURNS INT DETERMINISTIC
  RETURN CHAR_LENGTH(TRIM(TRAILING ' ' FROM p_value)) //
DROP FUNCTION IF EXISTS getdate //
CREATE FUNCTION getdate() RETURNS DATETIME NOT DETERMINISTIC
  RETURN NOW() //
DELIMITER ;

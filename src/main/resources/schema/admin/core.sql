-- Core, in the admin database bbadmin: the cross-JVM cache signals of the admin store
-- (PersistenceCacheTask runs BbPersistenceManager's LoadSignalTimesQuery on every store, touch_cache
-- stamps a token). The same table and procedure as in core.sql for bb_bb60. MariaDB, re-runnable.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.

DROP TABLE IF EXISTS cache_tokens;
CREATE TABLE cache_tokens (
  cache_key VARCHAR(255) NOT NULL PRIMARY KEY,
  last_modified DATETIME(3) NULL
) ENGINE=InnoDB;

DELIMITER //

DROP PROCEDURE IF EXISTS touch_cache //
CREATE PROCEDURE touch_cache(IN p_p_cache_key VARCHAR(255), OUT p_p_last_modified DATETIME(3))
BEGIN
  SET p_p_last_modified = NOW(3);
  INSERT INTO cache_tokens (cache_key, last_modified) VALUES (p_p_cache_key, p_p_last_modified)
    ON DUPLICATE KEY UPDATE last_modified = p_p_last_modified;
END //

DELIMITER ;

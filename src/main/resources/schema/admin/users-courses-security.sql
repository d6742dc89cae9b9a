-- Rows of the admin database bbadmin: the bb-config registry of the application server
-- hosts (SystemConfigRegistry), which its loader and persister reach through the administration
-- connection. Re-runnable. The insert procedure takes the mapped INPUT columns and returns the
-- new key (OUT).
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.
DROP TABLE IF EXISTS bb_config_registry;
CREATE TABLE bb_config_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  hostname VARCHAR(255) NOT NULL,
  bb_config_props LONGTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS bb_config_registry_cr;
DROP PROCEDURE IF EXISTS bb_config_registry_rm;
DELIMITER //
CREATE PROCEDURE bb_config_registry_cr(IN p_hostname VARCHAR(255), IN p_bb_config_props LONGTEXT, OUT p_pk1 INT)
BEGIN
  INSERT INTO bb_config_registry (hostname, bb_config_props) VALUES (p_hostname, p_bb_config_props);
  SET p_pk1 = LAST_INSERT_ID();
END //
CREATE PROCEDURE bb_config_registry_rm(IN p_p1 INT)
BEGIN
  DELETE FROM bb_config_registry WHERE pk1 = p_p1;
END //
DELIMITER ;

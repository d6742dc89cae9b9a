-- Platform services, administration database bbadmin:
-- virtual installations and their hosts (VirtualInstallationManager), the admin registry, the
-- system history.
-- Re-runnable. The seeded installation bb_bb60 is the default store; its database host and port
-- are filled into the mysql templates of the db-config XML.
-- Procedure parameters are named p_ followed by the name the code passes (StoredProcedureQuery
-- binds each value to the parameter of its name, NULL to those not passed): the mapped column,
-- p_p1 for a row key that a delete passes as p1.

DROP TABLE IF EXISTS bb_instance_host;
DROP TABLE IF EXISTS bb_instance;

CREATE TABLE bb_instance (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  bbuid VARCHAR(100) NOT NULL,
  online_ind CHAR(1) NOT NULL DEFAULT 'Y',
  db_type VARCHAR(20) NOT NULL,
  db_host VARCHAR(255),
  db_port INT NOT NULL DEFAULT 0,
  db_instance VARCHAR(100),
  db_user VARCHAR(100),
  db_pass VARCHAR(100),
  stat_db_host VARCHAR(255),
  stat_db_port INT NOT NULL DEFAULT 0,
  stat_db_pass VARCHAR(100),
  stat_db_instance VARCHAR(100),
  min_conn_pool_size INT NOT NULL DEFAULT -1,
  max_conn_pool_size INT NOT NULL DEFAULT -1,
  remote_ind CHAR(1) NOT NULL DEFAULT 'N',
  UNIQUE KEY bb_instance_bbuid (bbuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE bb_instance_host (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  bb_instance_pk1 INT NOT NULL,
  hostname VARCHAR(255) NOT NULL,
  online_ind CHAR(1) NOT NULL DEFAULT 'Y',
  default_ind CHAR(1) NOT NULL DEFAULT 'N',
  CONSTRAINT bb_instance_host_fk1 FOREIGN KEY (bb_instance_pk1) REFERENCES bb_instance (pk1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT INTO bb_instance (bbuid, online_ind, db_type, db_host, db_port, db_instance, db_user, db_pass,
                         stat_db_host, stat_db_port, stat_db_pass, stat_db_instance)
VALUES ('bb_bb60', 'Y', 'mysql', 'localhost', 3316, 'bb_bb60', 'bb', 'bb',
        'localhost', 3316, 'bb', 'bb_bb60_stats');
INSERT INTO bb_instance_host (bb_instance_pk1, hostname, online_ind, default_ind)
SELECT pk1, 'localhost', 'Y', 'Y' FROM bb_instance WHERE bbuid = 'bb_bb60';

-- registry of the administration database (AdminSystemRegistryEntry)
DROP TABLE IF EXISTS system_info_registry;
CREATE TABLE system_info_registry (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  dtmodified DATETIME DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
  registry_key VARCHAR(255) NOT NULL,
  registry_value VARCHAR(4000),
  permission CHAR(1) DEFAULT 'Y',
  UNIQUE KEY system_info_registry_key (registry_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS system_info_registry_cr;
DELIMITER //
CREATE PROCEDURE system_info_registry_cr(IN p_registry_key VARCHAR(255), IN p_registry_value VARCHAR(4000),
                                         IN p_permission CHAR(1), OUT p_pk1 INT)
BEGIN
  INSERT INTO system_info_registry (registry_key, registry_value, permission)
  VALUES (p_registry_key, p_registry_value, p_permission);
  SET p_pk1 = LAST_INSERT_ID();
END //
DELIMITER ;

-- system history of installs and upgrades (SystemHistoryManager)
DROP TABLE IF EXISTS system_history;
CREATE TABLE system_history (
  pk1 INT AUTO_INCREMENT PRIMARY KEY,
  install_date DATETIME,
  install_type VARCHAR(100),
  install_description VARCHAR(1000),
  bbuid VARCHAR(100),
  install_data LONGTEXT,
  install_version VARCHAR(100),
  xythos_version VARCHAR(100)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Platform services, statistics database bb_bb60_stats (the bb_instance row's
-- stat_db_instance, the name that VirtualInstallationManager puts into the stats-mysql-template
-- of the db-config XML): the monitor samples that MonitorPersistServiceImpl's listeners write and
-- the Monitor*Loader classes read back, one table per kind, with the columns their SQL names.
-- MariaDB; re-runnable.

DROP TABLE IF EXISTS mon_cache;
CREATE TABLE mon_cache (
  ts DATETIME,
  cache_name VARCHAR(255),
  disk_buf_size INT,
  time_to_idle BIGINT,
  time_to_live BIGINT,
  disk_hit BIGINT,
  elem_in_mem BIGINT,
  event_count BIGINT,
  hit_count BIGINT,
  miss_count BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_db_pool;
CREATE TABLE mon_db_pool (
  ts DATETIME,
  schema_id VARCHAR(255),
  database_id VARCHAR(255),
  min INT,
  curr INT,
  max INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_db_sql;
CREATE TABLE mon_db_sql (
  ts DATETIME,
  schema_id VARCHAR(255),
  database_id VARCHAR(255),
  elapsed BIGINT,
  sql_text LONGTEXT,
  type CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_memory;
CREATE TABLE mon_memory (
  ts DATETIME,
  pool_name VARCHAR(255),
  mem_type VARCHAR(64),
  init BIGINT,
  used BIGINT,
  max BIGINT,
  comm BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_session;
CREATE TABLE mon_session (
  ts DATETIME,
  session_id INT,
  username VARCHAR(255),
  login DATETIME,
  last_access DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_task;
CREATE TABLE mon_task (
  ts DATETIME,
  name VARCHAR(255),
  elapsed BIGINT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

DROP TABLE IF EXISTS mon_thread_lock;
CREATE TABLE mon_thread_lock (
  ts DATETIME,
  session_id INT,
  thread_id BIGINT,
  username VARCHAR(255),
  thread_name VARCHAR(255),
  lock_name VARCHAR(1000),
  lock_owner VARCHAR(255),
  blocked_count BIGINT,
  blocked_time BIGINT,
  thread_state VARCHAR(64),
  wait_count BIGINT,
  wait_time BIGINT,
  stacktrace VARCHAR(4000)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

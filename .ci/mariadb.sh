#!/usr/bin/env bash
# Starts the project's MariaDB (data folder $1, port $2) unless it runs already, then (re)creates the
# databases and loads every schema file: src/main/resources/schema/*.sql into the default database
# bb_bb60, src/main/resources/schema/admin/*.sql into the admin database bbadmin, and
# src/main/resources/schema/dbo/*.sql into the database dbo: the functions that the code calls as dbo.name
# on every database but Oracle (their bodies name the tables of bb_bb60), and
# src/main/resources/schema/stats/*.sql into the statistics database bb_bb60_stats (the monitor samples).
set -euo pipefail
cd "$(dirname "$0")/.."
DB_DIR=$1; DB_PORT=$2; SOCK=$DB_DIR/mysqld.sock
client() { mariadb --protocol=socket -S "$SOCK" -uroot "$@"; }
if ! client -e 'select 1' >/dev/null 2>&1; then
  if [ ! -d "$DB_DIR/data/mysql" ]; then
    mkdir -p "$DB_DIR/data"
    mariadb-install-db --no-defaults --user=root --datadir="$DB_DIR/data" --auth-root-authentication-method=socket >/dev/null
  fi
  mariadbd --no-defaults --user=root --datadir="$DB_DIR/data" --port="$DB_PORT" --bind-address=127.0.0.1 \
    --socket="$SOCK" --pid-file="$DB_DIR/mysqld.pid" --lower-case-table-names=1 \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
    --sql-mode=PIPES_AS_CONCAT,NO_ENGINE_SUBSTITUTION --log-bin-trust-function-creators=1 \
    > "$DB_DIR/mysqld.log" 2>&1 &
  for _ in $(seq 60); do client -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
client <<SQL
DROP DATABASE IF EXISTS bbadmin; CREATE DATABASE bbadmin;
DROP DATABASE IF EXISTS bb_bb60; CREATE DATABASE bb_bb60;
DROP DATABASE IF EXISTS dbo; CREATE DATABASE dbo;
DROP DATABASE IF EXISTS bb_bb60_stats; CREATE DATABASE bb_bb60_stats;
CREATE USER IF NOT EXISTS 'bb'@'localhost' IDENTIFIED BY 'bb';
CREATE USER IF NOT EXISTS 'bb'@'127.0.0.1' IDENTIFIED BY 'bb';
GRANT ALL ON *.* TO 'bb'@'localhost'; GRANT ALL ON *.* TO 'bb'@'127.0.0.1';
SQL
shopt -s nullglob
for f in src/main/resources/schema/admin/*.sql; do client bbadmin < "$f"; done
# the default database's files in the order they need (a view or a seeded row names the tables of
# an earlier file), seed.sql last
for f in core platform-services users-courses-security content-navigation-metadata communication grading \
         portal-integration-reporting portfolio-deployment-forms-lists seed; do
  client bb_bb60 < "src/main/resources/schema/$f.sql"
done
for f in src/main/resources/schema/dbo/*.sql; do client dbo < "$f"; done
for f in src/main/resources/schema/stats/*.sql; do client bb_bb60_stats < "$f"; done
# the installation's database is read from its bb_instance row: it names this server's port
client bbadmin -e "UPDATE bb_instance SET db_port = $DB_PORT, stat_db_port = $DB_PORT"
echo "MariaDB on 127.0.0.1:$DB_PORT ($SOCK): databases bbadmin, bb_bb60, dbo, bb_bb60_stats loaded"

#!/usr/bin/env bash
# Builds the beans and runs their tests against a local MariaDB, as root on Debian:
# installs MariaDB when absent, starts it when it is not running, (re)creates the database
# wfm and its user wfm/wfm, loads the schema, then runs the Maven tests.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld
  chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd -- --user=mysql
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb -uroot <<'SQL'
DROP DATABASE IF EXISTS wfm;
CREATE DATABASE wfm;
CREATE USER IF NOT EXISTS 'wfm'@'localhost' IDENTIFIED BY 'wfm';
CREATE USER IF NOT EXISTS 'wfm'@'127.0.0.1' IDENTIFIED BY 'wfm';
GRANT ALL ON wfm.* TO 'wfm'@'localhost';
GRANT ALL ON wfm.* TO 'wfm'@'127.0.0.1';
SQL
mariadb -uroot wfm < src/main/resources/schema.sql

mvn -B test

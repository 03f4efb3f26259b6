#!/usr/bin/env bash
# Starts what the tests and programs need: PostgreSQL with the settings' role, database and schema,
# and the stand-in web services of stubs/CoordinateServices.java. Running it twice does no harm.
set -e
cd "$(dirname "$0")/.."
prop() { sed -n "s/^$1=//p" src/main/resources/jdbc.properties; }
DB_USER=$(prop user); DB_PASS=$(prop password); DB_NAME=$(prop url | sed 's#.*/##')

if ! ls /usr/lib/postgresql/*/bin/pg_ctl >/dev/null 2>&1; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
# A server that was killed leaves its socket's lock file behind, which can stop a new start.
pg_lsclusters -h | head -1 | grep -q ' online' || rm -f /var/run/postgresql/.s.PGSQL.*.lock
pg_ctlcluster "$(pg_lsclusters -h | head -1 | cut -d' ' -f1)" main start 2>/dev/null || true
for _ in $(seq 60); do pg_isready -q -h localhost && break; sleep 1; done
pg_isready -q -h localhost || { tail -5 /var/log/postgresql/*.log; exit 1; }

as_pg() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(as_pg "-c \"select 1 from pg_roles where rolname='$DB_USER'\"")" = 1 ] ||
    as_pg "-c \"create role $DB_USER login password '$DB_PASS'\""
[ "$(as_pg "-c \"select 1 from pg_database where datname='$DB_NAME'\"")" = 1 ] ||
    as_pg "-c \"create database $DB_NAME owner $DB_USER\""
PGPASSWORD="$DB_PASS" psql -q -v ON_ERROR_STOP=1 -h localhost -U "$DB_USER" -d "$DB_NAME" -f src/main/resources/schema.sql

PORT=$(sed -n 's#^BAIDU_LL2GPS_WEB_API=http://localhost:\([0-9]*\)/.*#\1#p' src/main/resources/addressConvert.properties)
if ! curl -s -o /dev/null "http://localhost:$PORT/"; then
    nohup java stubs/CoordinateServices.java "$PORT" >/tmp/coordinate-services.log 2>&1 &
    for _ in $(seq 60); do curl -s -o /dev/null "http://localhost:$PORT/" && break; sleep 1; done
    curl -s -o /dev/null "http://localhost:$PORT/" || { cat /tmp/coordinate-services.log; exit 1; }
fi
echo "PostgreSQL and the stand-in web services are ready"

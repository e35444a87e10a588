#!/usr/bin/env bash
# postgres.sh start|stop: PostgreSQL from Debian's packages (installed when missing) as a cluster of
# its own on localhost:5432, holding the portal's database (lportal, login liferay/liferay) and the
# SI database (sistemainformativo, the login its endpoint names, master_log from 007's schema).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
run=/tmp/backend-postgres
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
case "${1:-}" in
start)
	if [ -z "$(pg_bin)" ]; then
		apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
		service postgresql stop 2>/dev/null || true
	fi
	bin=$(pg_bin)
	rm -rf "$run" && mkdir -p "$run"
	[ "$(id -u)" = 0 ] && chown postgres "$run"
	as_pg "$bin/initdb" -D "$run/data" -U postgres --auth-local=trust --auth-host=scram-sha-256 > "$run/initdb.log"
	as_pg "$bin/pg_ctl" -D "$run/data" -l "$run/postgres.log" -w \
		-o "-c listen_addresses=localhost -p 5432 -k $run" start
	psql() { command psql -h "$run" -p 5432 -v ON_ERROR_STOP=1 -q "$@"; }
	psql -U postgres -c "CREATE ROLE liferay LOGIN PASSWORD 'liferay'" -c "CREATE DATABASE lportal OWNER liferay" \
		-c "CREATE ROLE \"DB_USER_PLACEHOLDER\" LOGIN PASSWORD 'DB_PASSWORD_PLACEHOLDER'" \
		-c "CREATE DATABASE sistemainformativo OWNER \"DB_USER_PLACEHOLDER\""
	psql -U DB_USER_PLACEHOLDER -d sistemainformativo -f "$root/007_istischeduler/src/main/resources/master_log.sql"
	echo "PostgreSQL listening on localhost:5432"
	;;
stop)
	if [ -f "$run/data/postmaster.pid" ]; then as_pg "$(pg_bin)/pg_ctl" -D "$run/data" -w stop -m fast; fi
	;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

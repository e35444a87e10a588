#!/usr/bin/env bash
# Builds every part and runs every test, starting the servers the tests need (PostgreSQL,
# Cassandra) and stopping them at the end.
set -euo pipefail
cd "$(dirname "$0")"
trap 'scripts/cassandra.sh stop; scripts/postgres.sh stop' EXIT
scripts/postgres.sh start
scripts/cassandra.sh start
mvn -B install

#!/usr/bin/env bash
# Builds every part and runs every test, starting the servers the tests need and stopping them at
# the end.
set -euo pipefail
cd "$(dirname "$0")"
trap 'scripts/cassandra.sh stop' EXIT
scripts/cassandra.sh start
mvn -B install

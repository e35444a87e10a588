#!/usr/bin/env bash
# Builds every part and runs every test.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B install

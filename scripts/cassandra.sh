#!/usr/bin/env bash
# cassandra.sh start|stop: Apache Cassandra 5.0.9, from the Maven registry, as its own process on
# 127.0.0.1:9042 (datacenter DC1). Its config is in scripts/cassandra/conf, its files and log in
# scripts/cassandra/target.
set -euo pipefail
here=$(cd "$(dirname "$0")/cassandra" && pwd)
run=$here/target
case "${1:-}" in
start)
	mkdir -p "$run"
	mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$run/classpath"
	rm -rf "$run/storage"
	opens=""
	for m in java.base/jdk.internal.misc java.base/jdk.internal.ref java.base/sun.nio.ch \
		java.management.rmi/com.sun.jmx.remote.internal.rmi java.rmi/sun.rmi.registry \
		java.rmi/sun.rmi.server java.sql/java.sql; do opens="$opens --add-exports $m=ALL-UNNAMED"; done
	for m in java.lang.module jdk.internal.loader jdk.internal.ref jdk.internal.reflect jdk.internal.math \
		jdk.internal.module jdk.internal.util.jar sun.nio.ch java.io java.nio java.util.concurrent java.util \
		java.util.concurrent.atomic java.lang java.math java.lang.reflect java.net; do
		opens="$opens --add-opens java.base/$m=ALL-UNNAMED"; done
	opens="$opens --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED"
	# shellcheck disable=SC2086
	nohup java -Xmx1g $opens -Dcassandra.config="file://$here/conf/cassandra.yaml" \
		-Dcassandra-foreground=yes -Dcassandra.storagedir="$run/storage" -Djava.net.preferIPv4Stack=true \
		-cp "$here/conf:$(cat "$run/classpath")" org.apache.cassandra.service.CassandraDaemon \
		> "$run/cassandra.log" 2>&1 &
	echo $! > "$run/pid"
	for _ in $(seq 180); do
		if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then echo "Cassandra listening on 127.0.0.1:9042"; exit 0; fi
		kill -0 "$(cat "$run/pid")" 2>/dev/null || break
		sleep 1
	done
	echo "Cassandra did not start; see $run/cassandra.log" >&2
	exit 1
	;;
stop)
	if [ -f "$run/pid" ]; then
		pid=$(cat "$run/pid")
		kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 1; done
		rm -f "$run/pid"
	fi
	;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

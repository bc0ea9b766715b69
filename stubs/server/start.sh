#!/usr/bin/env bash
# Stand-in for the mall's servers (content, wayfinding, loyalty), written for this project.
# Starts StandInServer in the background (HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443).
# Run from the project root: bash stubs/server/start.sh
# Log: target/server.log, PID: target/server.pid. Stop with: bash stubs/server/stop.sh
set -euo pipefail
cd "$(dirname "$0")/../.."

mkdir -p certs target/server
if [ ! -f certs/server.p12 ] || [ ! -f certs/truststore.p12 ]; then
	rm -f certs/server.p12 certs/truststore.p12 certs/server.cer
	keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
		-dname CN=loyalty.example -ext SAN=dns:loyalty.example,dns:crm.example,dns:pass.example,dns:api.example \
		-storetype PKCS12 -keystore certs/server.p12 -storepass changeit -keypass changeit
	keytool -exportcert -rfc -alias server -keystore certs/server.p12 -storetype PKCS12 -storepass changeit \
		-file certs/server.cer
	keytool -importcert -noprompt -alias server -file certs/server.cer \
		-storetype PKCS12 -keystore certs/truststore.p12 -storepass changeit
fi

JAR=target/server/json-20240303.jar
if [ ! -f "$JAR" ]; then
	mvn -B -q dependency:copy -Dartifact=org.json:json:20240303 -DoutputDirectory=target/server
fi

if [ -f target/server.pid ] && kill -0 "$(cat target/server.pid)" 2>/dev/null; then
	echo "stand-in server already running (PID $(cat target/server.pid))"
	exit 0
fi

nohup java -cp "$JAR" stubs/server/StandInServer.java certs/server.p12 changeit \
	> target/server.log 2>&1 < /dev/null &
PID=$!
echo "$PID" > target/server.pid

for _ in $(seq 1 60); do
	if grep -q '^READY$' target/server.log 2>/dev/null; then
		echo "stand-in server READY (PID $PID)"
		exit 0
	fi
	if ! kill -0 "$PID" 2>/dev/null; then
		break
	fi
	sleep 0.5
done

echo "stand-in server did not become ready; log follows:" >&2
cat target/server.log >&2
kill "$PID" 2>/dev/null || true
rm -f target/server.pid
exit 1

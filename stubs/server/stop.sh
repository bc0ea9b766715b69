#!/usr/bin/env bash
# Stand-in for the mall's servers (content, wayfinding, loyalty), written for this project.
# Stops the server that start.sh started (the PID in target/server.pid). Run from the project root.
cd "$(dirname "$0")/../.."

if [ ! -f target/server.pid ]; then
	echo "stand-in server not running (no target/server.pid)"
	exit 0
fi
PID=$(cat target/server.pid)
if kill "$PID" 2>/dev/null; then
	for _ in $(seq 1 20); do
		kill -0 "$PID" 2>/dev/null || break
		sleep 0.25
	done
	echo "stand-in server stopped (PID $PID)"
else
	echo "stand-in server was not running (stale PID $PID)"
fi
rm -f target/server.pid

#!/usr/bin/env bash
# Stops the Parse Server that start.sh started; PostgreSQL keeps running.
here=$(cd "$(dirname "$0")" && pwd)
[ -f "$here/parse-server.pid" ] && kill "$(cat "$here/parse-server.pid")" 2>/dev/null
rm -f "$here/parse-server.pid"

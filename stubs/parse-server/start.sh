#!/usr/bin/env bash
# Starts the app's data server: the real Parse Server (npm) on PostgreSQL (Debian), listening on
# 127.0.0.1:1337 at /parse with the app's own parse_id and client_key. Installs what is missing,
# creates the database role and database if absent, and waits until /parse/health answers.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
strings="$here/../../src/main/res/values/strings.xml"
app_id=$(sed -n 's:.*<string name="parse_id">\(.*\)</string>.*:\1:p' "$strings")
client_key=$(sed -n 's:.*<string name="client_key">\(.*\)</string>.*:\1:p' "$strings")

if ! command -v pg_ctlcluster >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
[ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund)

cluster=$(pg_lsclusters -h | awk 'NR==1 {print $1 " " $2}')
pg_ctlcluster $cluster start >/dev/null 2>&1 || true
until su postgres -c "pg_isready -q -h 127.0.0.1"; do sleep 1; done
psql_pg() { su postgres -c "psql -qtA -c \"$1\""; }
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='jester'")" = 1 ] || psql_pg "CREATE ROLE jester LOGIN PASSWORD 'jester'"
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='jester'")" = 1 ] || psql_pg "CREATE DATABASE jester OWNER jester"

if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    cd "$here"
    nohup node_modules/.bin/parse-server \
        --appId "$app_id" --clientKey "$client_key" --masterKey jester-master-key \
        --databaseURI postgres://jester:jester@127.0.0.1:5432/jester \
        --host 127.0.0.1 --port 1337 --mountPath /parse --serverURL http://127.0.0.1:1337/parse \
        --allowClientClassCreation true --cloud "$here/cloud.js" \
        > "$here/parse-server.log" 2>&1 &
    echo $! > "$here/parse-server.pid"
    for _ in $(seq 120); do
        curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break
        sleep 1
    done
fi
curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { tail -20 "$here/parse-server.log"; exit 1; }
echo "Parse server up at http://127.0.0.1:1337/parse"

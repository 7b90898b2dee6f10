#!/usr/bin/env bash
# The app's Parse backend on this machine: PostgreSQL (Debian) in a throwaway cluster and parse-server
# (npm, pinned by package-lock.json) at http://127.0.0.1:1337/parse/, the server URL in strings.xml.
# "start" also creates the VideoWallpapers class (clients may read it) with four rows, the third hidden.
# Usage: parse-local.sh start | stop
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
WORK=${PARSE_WORK:-/tmp/parse-local}   # must be traversable by user postgres
PG_PORT=55432
URL=http://127.0.0.1:1337/parse

api() {  # api PATH JSON, with the master key
  curl -fsS -X POST "$URL$1" -H 'X-Parse-Application-Id: testAppId' -H 'X-Parse-Master-Key: testMasterKey' \
       -H 'Content-Type: application/json' -d "$2" >/dev/null
}

start() {
  PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n1)
  install -d -m 755 "$WORK"; rm -rf "$WORK/pg"
  install -d -o postgres -g postgres -m 700 "$WORK/pg"
  runuser -u postgres -- "$PGBIN/initdb" -D "$WORK/pg" -U postgres -A trust -E UTF8 --locale=C.UTF-8 --no-sync >/dev/null
  runuser -u postgres -- "$PGBIN/pg_ctl" -D "$WORK/pg" -l "$WORK/pg/server.log" -w -t 60 \
      -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $WORK/pg -c fsync=off" start >/dev/null
  psql -h 127.0.0.1 -p $PG_PORT -U postgres -v ON_ERROR_STOP=1 -q \
      -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"

  [ -f "$here/node_modules/parse-server/package.json" ] ||
    (cd "$here" && npm ci --no-audit --no-fund --ignore-scripts --loglevel=error)
  cat >"$WORK/parse-config.json" <<JSON
{"appId": "testAppId", "clientKey": "testClientKey", "masterKey": "testMasterKey",
 "databaseURI": "postgres://parse:parse@127.0.0.1:$PG_PORT/parse", "host": "127.0.0.1", "port": 1337,
 "mountPath": "/parse", "serverURL": "$URL", "logsFolder": "$WORK/parse-logs"}
JSON
  (cd "$WORK" && exec nohup node "$here/node_modules/parse-server/bin/parse-server" "$WORK/parse-config.json" \
      >"$WORK/parse-server.out" 2>&1 </dev/null) &
  echo $! >"$WORK/parse-server.pid"
  for _ in $(seq 1 240); do
    curl -fsS "$URL/health" 2>/dev/null | grep -q '"ok"' && break
    kill -0 "$(cat "$WORK/parse-server.pid")" 2>/dev/null || { tail -20 "$WORK/parse-server.out" >&2; exit 1; }
    sleep 0.25
  done

  api /schemas/VideoWallpapers '{"className":"VideoWallpapers",
    "fields":{"wallpaper_id":{"type":"Number"},"category":{"type":"String"},"preview_url":{"type":"String"},
              "video_url":{"type":"String"},"is_visible":{"type":"Boolean"}},
    "classLevelPermissions":{"find":{"*":true},"get":{"*":true},"count":{"*":true},
              "create":{},"update":{},"delete":{},"addField":{},"protectedFields":{"*":[]}}}'
  for i in 1 2 3 4; do
    vis=true; [ $i = 3 ] && vis=false
    api /classes/VideoWallpapers "{\"wallpaper_id\":$i,\"category\":\"nature\",\"preview_url\":\"https://localhost/p$i.jpg\",\"video_url\":\"http://localhost/v$i.mp4\",\"is_visible\":$vis}"
  done
  echo "parse-server pid $(cat "$WORK/parse-server.pid") at $URL"
}

stop() {
  local pid
  if [ -f "$WORK/parse-server.pid" ]; then
    pid=$(cat "$WORK/parse-server.pid"); rm -f "$WORK/parse-server.pid"
    kill -TERM "$pid" 2>/dev/null && for _ in $(seq 1 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  if [ -f "$WORK/pg/postmaster.pid" ]; then
    pid=$(head -1 "$WORK/pg/postmaster.pid")
    kill -INT "$pid" 2>/dev/null && for _ in $(seq 1 300); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  return 0
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

#!/usr/bin/env bash
# Builds the app and runs all its tests under Robolectric: installs what the machine lacks (Debian's aapt,
# framework-res, PostgreSQL), starts the local Parse backend for the gallery and stops it afterwards.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v curl >/dev/null || ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res postgresql curl >/dev/null
fi
trap 'bash parse-server/parse-local.sh stop' EXIT
bash parse-server/parse-local.sh start
mvn -B test "$@"

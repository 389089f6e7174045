#!/usr/bin/env bash
# Starts the app in its host: Robolectric launches MainTabsActivity, as Android would, against
# the manga API stand-in (stubs/api), and prints what the first screen shows.
set -eu
cd "$(dirname "$0")"
python3 stubs/api/server.py &
trap 'kill $! 2>/dev/null || true' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp

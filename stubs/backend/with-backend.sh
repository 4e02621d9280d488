#!/usr/bin/env bash
# Starts the replacement backend (backend.py), runs the given command against it, then stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
state=$here/../../target/backend
rm -f "$state/ready"
python3 "$here/backend.py" --state "$state" &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
for _ in $(seq 300); do
    [ -f "$state/ready" ] && break
    kill -0 $backend
    sleep 0.1
done
"$@"

#!/usr/bin/env bash
# Test setup for the stand-in server (stubs/server): makes its key store target/stub/stub.jks
# (also the tests' trust store) and the hosts file target/stub/hosts that sends the app's server
# names to this machine.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
dir="$base/target/stub"
mkdir -p "$dir"

if [ ! -f "$dir/stub.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype JKS -storepass changeit -keypass changeit -dname CN=app.example \
    -ext SAN=dns:app.example,dns:records.example,dns:reports.example,dns:staging.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$dir/stub.jks"
fi

echo "127.0.0.1 app.example records.example reports.example staging.example localhost" > "$dir/hosts"

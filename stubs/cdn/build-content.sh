#!/usr/bin/env bash
# Prepares what the content server stand-in (stubs/cdn/CdnServer.java) serves, and what points
# cdn.example at it. Run by the pom before the tests. Writes under the target folder given:
#   cdn/       content/ copied, each folder named *.zip zipped into that file, and the content
#              database made from src/main/sql/schema.sql and stubs/cdn/sample-rows.sql
#   cdn.p12    the server's self-signed certificate for cdn.example, also the JVM's trust store
#   hosts      the JVM's hosts file: cdn.example is this machine
set -euo pipefail
target=$1
out=$target/cdn
rm -rf "$out"
mkdir -p "$out"
cp -r stubs/cdn/content/. "$out"
find "$out" -depth -type d -name '*.zip' | while read -r dir; do
  (cd "$dir" && zip -q -r -X ../"$(basename "$dir")".tmp .)
  rm -rf "$dir"
  mv "$dir.tmp" "$dir"
done
cat src/main/sql/schema.sql stubs/cdn/sample-rows.sql | sqlite3 "$out/DigitalAtlas/neuroanatomy_android_net.dll"
if [ ! -f "$target/cdn.p12" ]; then
  keytool -genkeypair -alias cdn -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cdn.example \
    -ext SAN=dns:cdn.example -keystore "$target/cdn.p12" -storetype PKCS12 -storepass changeit \
    -keypass changeit 2>/dev/null
fi
printf '127.0.0.1 cdn.example\n127.0.0.1 localhost\n' > "$target/hosts"

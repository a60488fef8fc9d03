#!/usr/bin/env bash
# Makes what a JVM needs to reach the stand-in server (stubs/server): its key and certificate for
# every host name the app uses, a trust store holding that certificate, and a hosts file mapping
# those names to this machine. Usage: standin.sh TARGET_DIR KEYTOOL
set -euo pipefail
dir=$1/standin keytool=$2
hosts="sso.example les.example ae.example api.example api.test1.example api.test2.example api.test3.example
api.uat1.example api.uat5.example eventlog.example eventlog-test1.example eventlog-test2.example
eventlog-test3.example eventlog-uat1.example eventlog-uat5.example"
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
"$keytool" -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin \
  -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "san=${san%,}" 2>/dev/null
"$keytool" -exportcert -rfc -keystore "$dir/keystore.p12" -storepass standin -alias standin -file "$dir/standin.crt" 2>/dev/null
"$keytool" -importcert -noprompt -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass standin \
  -alias standin -file "$dir/standin.crt" 2>/dev/null
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$dir/hosts"

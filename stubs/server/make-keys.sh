#!/bin/sh
# Makes the stub server's TLS key store and the trust store the test JVM is given (run by the build:
# pom.xml's exec-maven-plugin, phase generate-test-resources).
# usage: make-keys.sh OUT_DIR HOSTS_FILE [KEYTOOL]
#   OUT_DIR/server.p12  key pair (alias stubserver) whose SAN names every host of HOSTS_FILE and 127.0.0.1
#   OUT_DIR/server.cer  its certificate (PEM: curl --cacert)
#   OUT_DIR/trust.p12   that certificate alone (javax.net.ssl.trustStore)
# Both PKCS12, password changeit.
set -e
out=${1:-target/server}
hosts=${2:-src/test/hosts}
keytool=${3:-keytool}
mkdir -p "$out"
rm -f "$out/server.p12" "$out/server.cer" "$out/trust.p12"
san=$(awk '!/^[ \t]*#/ && NF > 1 { for (i = 2; i <= NF; i++) { if ($i ~ /^#/) break; printf "dns:%s,", $i } }' "$hosts")
"$keytool" -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stub server" -ext "SAN=${san}ip:127.0.0.1" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -rfc -noprompt -alias stubserver -keystore "$out/server.p12" -storetype PKCS12 \
    -storepass changeit -file "$out/server.cer"
"$keytool" -importcert -noprompt -alias stubserver -file "$out/server.cer" \
    -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit

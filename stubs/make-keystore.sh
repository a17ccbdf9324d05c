#!/bin/sh
# Stand-in TLS identity for the app's outside services (www.dictionary-service.example and
# pay.example, served by example.service.StubServer): makes a self-signed PKCS12 keystore.
# The same file serves as the clients' trust store (-Djavax.net.ssl.trustStore=<path>
# -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12): the JDK
# trusts the certificate of a PKCS12 key entry. Usage: make-keystore.sh [path]
set -e
path=${1:-target/stub-keystore.p12}
if [ -f "$path" ]; then
    exit 0
fi
mkdir -p "$(dirname "$path")"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=www.dictionary-service.example \
    -ext SAN=dns:www.dictionary-service.example,dns:pay.example,dns:localhost \
    -storetype PKCS12 -keystore "$path" -storepass changeit -keypass changeit

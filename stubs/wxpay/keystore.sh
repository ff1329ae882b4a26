#!/usr/bin/env bash
# Makes the WeChat Pay stand-in's own TLS key (wxpay.p12, for the server) and the trust store that
# lets the program's JVM accept it (trust.p12), both beside this script; never committed.
set -e
cd "$(dirname "$0")"
[ -f wxpay.p12 ] && [ -f trust.p12 ] && exit 0
rm -f wxpay.p12 trust.p12 wxpay.crt
keytool -genkeypair -noprompt -alias wxpay -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.mch.weixin.qq.com \
	-ext SAN=dns:api.mch.weixin.qq.com -keystore wxpay.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -alias wxpay -keystore wxpay.p12 -storepass changeit -file wxpay.crt
keytool -importcert -noprompt -alias wxpay -file wxpay.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit
rm -f wxpay.crt

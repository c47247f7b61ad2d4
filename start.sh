#!/bin/bash
# The app's start: builds, then runs the manifest's launcher in Robolectric with the stand-in server
# (com.belrelix.testing.AppConsole), reading console commands from stdin (see README "Start").
# An activity class name as argument launches that activity instead.
set -e
cd "$(dirname "$0")"
log=$(mktemp)
mvn -B -q test-compile </dev/null >"$log" 2>&1 || { cat "$log"; exit 1; }
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/console-cp.txt -Dmdep.includeScope=test \
    </dev/null >"$log" 2>&1 || { cat "$log"; exit 1; }
rm -f "$log"
exec java -Dconsole.activity="${1:-}" -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file="$PWD/target/hosts" -Djavax.net.ssl.trustStore="$PWD/target/stub-trust.p12" \
    -Djavax.net.ssl.trustStorePassword=stubpass -Djavax.net.ssl.trustStoreType=PKCS12 \
    -cp "target/test-classes:target/classes:$(cat target/console-cp.txt)" \
    org.junit.runner.JUnitCore com.belrelix.testing.AppConsole

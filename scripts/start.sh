#!/bin/bash
# The start: MainActivity under Robolectric with the stand-ins (VOD service, translation and myip, StandIns)
# running in the same JVM; plays the remote-control keys given as arguments, e.g.
#   scripts/start.sh DPAD_RIGHT DPAD_CENTER BACK
# and after the start and each key prints the visible texts and the focused view and writes
# target/start/step-N.png. Binding the stand-ins' port 80 needs root.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp-test.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -Dadaptivedns.bootstrap=127.0.0.1 \
    -cp "target/test-classes:target/classes:$(cat target/cp-test.txt)" start.StartApp "$@"

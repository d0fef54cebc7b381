#!/bin/bash
# Starts the app (see README): the stub server of stubs/ on 127.0.0.1:$PORT (default 8080), then
# the launcher src/test/.../Start.java under Robolectric, with the JVM's http proxy pointed at the
# stub. Taps are read from standard input, a line each.
cd "$(dirname "$0")"
port=${PORT:-8080}
java stubs/StubServer.java "$port" & stub=$!
trap 'kill $stub' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 0.2; done
mvn -q -B test-compile < /dev/null || exit 1
mvn -q -B exec:java -Dexec.mainClass=nl.telvotra.app.horizoncollegeroster.Start \
  -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port"

#!/usr/bin/env bash
# Starts the app under Robolectric, its host here (kuma.LingoCards.AppRunner, test scope), and
# writes a PNG of each screen it reaches to target/screens/.
# `bash tools/start.sh server` starts the report server stand-in instead (stubs/reportserver).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
cp="target/test-classes:target/classes:$(cat target/test.classpath)"
if [ "${1:-}" = server ]; then
  exec java -cp "$cp" reportserver.ReportServer 8377 target/reports
fi
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$cp" kuma.LingoCards.AppRunner

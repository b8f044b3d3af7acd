#!/bin/bash
# For helpers: compiles the whole tree into its own folder, without Maven. Usage: build/check.sh NAME
# (run `mvn -q -DbuildDir=/tmp/b-NAME generate-sources` first once, and again after resource changes)
set -e
out=/tmp/b-$1
cd "$(dirname "$0")/.."
cp=$(cat /tmp/cp.txt)
rm -rf "$out/javac"; mkdir -p "$out/javac"
find src/main/java stubs/java "$out/generated-sources/r" -name '*.java' > "$out/files.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out/javac" -cp "$out/classes:$cp" @"$out/files.txt" 2>&1 | grep -E "error:|^[0-9]+ error" || true

#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and compiles the
# app's resources with every library's resources through Debian's aapt into R classes and resources.ap_.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/device"
unpack() { # folder of .aar files, classes destination
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' > /dev/null 2>&1 || [ $? = 11 ]; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
for aar in "$target"/aar/test/*.aar; do
  if [ ! -f "$target/aar/main/$(basename "$aar")" ]; then mkdir -p "$target/aar/testonly"; cp -u "$aar" "$target/aar/testonly/"; fi
done
if [ -d "$target/aar/testonly" ]; then unpack "$target/aar/testonly" "$target/test-aar-classes"; fi
res=() packages=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Unzips each AAR copied to target/aars into target/aar/NAME (its res/ and manifest, for aapt)
# and its classes.jar and libs/*.jar into target/classes (the module's jar), so Maven can use them.
set -e
target=$1
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case $name in androidx.test.*) continue ;; esac  # test-only: surefire adds it
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; fi
  done
done
exit 0

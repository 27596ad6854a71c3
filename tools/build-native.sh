#!/usr/bin/env bash
# Builds the stand-in native updater library with gcc (host architecture; x86_64 or arm64).
#   usage: build-native.sh <basedir> <targetdir>
#   $1 = project base dir (source: stubs/native/updater.c), $2 = build dir (target)
#   output: $2/native/libupdater.so
# Needs gcc, a JDK (for jni.h) and the zlib headers (Debian: zlib1g-dev).
set -euo pipefail
if [ $# -ne 2 ]; then
  echo "usage: $0 <basedir> <targetdir>" >&2
  exit 2
fi
BASE=$1; TARGET=$2
if [ -z "${JAVA_HOME:-}" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$TARGET/native"
gcc -shared -fPIC -O2 -std=c99 -Wall -Wextra \
  -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$TARGET/native/libupdater.so" "$BASE/stubs/native/updater.c" -lz

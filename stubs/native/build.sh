#!/bin/sh
# Builds the C stand-ins for the vendor native libraries: libnext-lib.so and libnextlight-lib.so.
# Usage: build.sh OUTPUT_DIR   (load them with -Djava.library.path=OUTPUT_DIR)
set -eu
[ $# -eq 1 ] || { echo "usage: $0 OUTPUT_DIR" >&2; exit 2; }
SRC=$(cd "$(dirname "$0")" && pwd)
OUT=$1
mkdir -p "$OUT"
if [ -z "${JAVA_HOME:-}" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "jni.h not found under $JAVA_HOME/include" >&2; exit 1; }
CC=${CC:-gcc}
CFLAGS="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"

build() {  # build LIBNAME SOURCES...
    lib="$OUT/lib$1.so"; shift
    stale=0
    [ -f "$lib" ] || stale=1
    for f in "$@" "$SRC/stub_dsp.h" "$SRC/build.sh"; do [ "$stale" = 1 ] || [ "$f" -nt "$lib" ] && stale=1; done
    if [ "$stale" = 1 ]; then
        $CC $CFLAGS -o "$lib" "$@" -lm
        echo "built $lib"
    fi
}
build next-lib "$SRC/next_encrypt.c" "$SRC/ecg_ai.c" "$SRC/slp_ai.c"
build nextlight-lib "$SRC/nextlight_lib.c"

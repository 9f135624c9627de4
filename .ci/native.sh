#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): compiles the native stand-in
# stubs/native/accelerated.c with the machine's gcc into target/native/libaccelerated.so, which
# HeartRateNative loads (the tests get -Djava.library.path=target/native). $1 is the JDK home.
set -euo pipefail
jdk=${1:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" stubs/native/accelerated.c \
  -o target/native/libaccelerated.so -lm

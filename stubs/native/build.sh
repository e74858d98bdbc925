#!/bin/sh
# Builds libkscsp.so, the Linux stand-in for the kscsp library of cn.jalsavel.cs.util.SystemProcess,
# from kscsp.c with gcc. Output folder: the first argument, default target/native of the project.
# The program then needs -Djava.library.path=<that folder> for System.loadLibrary("kscsp").
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
if [ -z "$JAVA_HOME" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
out=$(cd "$out" && pwd)
gcc -std=gnu99 -O2 -Wall -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$out/libkscsp.so" "$here/kscsp.c" -ldl
echo "$out/libkscsp.so"

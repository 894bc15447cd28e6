#!/usr/bin/env bash
# Takes off not-yet-compiling.txt every file that compiles now. Starts from an empty list and puts
# back, round by round, the files of the old list that report errors, until the rest compiles.
# A file outside the old list that fails stops it: that is a fault to mend, not to list.
# The rounds compile without kapt (kapt crashes on code with errors); a last full build checks the rest.
# usage: scripts/relist.sh [extra mvn args, e.g. -o]
set -uo pipefail
cd "$(dirname "$0")/.."
old=$(grep -v '^$' not-yet-compiling.txt | sort -u)
new=""
for round in $(seq 1 30); do
  printf '%s\n' "$new" | grep -v '^$' | sort -u > not-yet-compiling.txt
  if mvn -B compile -Dkapt.phase=none "$@" > target/relist.log 2>&1; then
    mvn -B compile "$@" > target/relist.log 2>&1 || { echo "relist: the full build (kapt, javac) fails: see target/relist.log" >&2; exit 1; }
    echo "relist: $(grep -c . not-yet-compiling.txt) files left on the list ($(printf '%s\n' "$old" | grep -c .) before)"
    exit 0
  fi
  errs=$(grep -oE '^\[ERROR\] file://[^:]+/target/src-main/[^:]+' target/relist.log | sed 's#.*/target/src-main/##' | sort -u)
  if [ -z "$errs" ]; then
    printf '%s\n' "$old" > not-yet-compiling.txt
    echo "relist: the build fails on no source file (kapt/javac?); list restored; see target/relist.log" >&2; exit 1
  fi
  outside=$(comm -23 <(printf '%s\n' "$errs") <(printf '%s\n' "$old"))
  if [ -n "$outside" ]; then
    printf '%s\n' "$old" > not-yet-compiling.txt
    echo "relist: files not on the list fail to compile (list restored):" >&2; echo "$outside" >&2; exit 1
  fi
  new=$(printf '%s\n%s\n' "$new" "$errs")
done

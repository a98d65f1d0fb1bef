#!/usr/bin/env bash
# Starts the stand-ins of the app's servers on this machine: the API stand-in (stubs/server, on the
# port given as $1, else pom.xml's <stubs.api.port>) and Debian's prosody as the XMPP server
# (stubs/xmpp, port 5222). A server whose port already answers is left as it is; prosody, when it
# starts, starts with no accounts.
# Run folder: $BANGBANG_STUBS_RUN (default /tmp/bangbang-stubs): logs, pids, prosody's data.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(dirname "$here")"
run="${BANGBANG_STUBS_RUN:-/tmp/bangbang-stubs}"
port="${1:-$(sed -n 's:.*<stubs.api.port>\([0-9]*\)</stubs.api.port>.*:\1:p' "$root/pom.xml")}"
xport=5222

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
mkdir -p "$run"

if ! up "$xport"; then
  [ -f "$run/xmpp/prosody.pid" ] && kill "$(cat "$run/xmpp/prosody.pid")" 2>/dev/null && sleep 1
  rm -rf "$run/xmpp"
  mkdir -p "$run/xmpp/data" "$run/xmpp/certs"
  sed "s:RUNDIR:$run/xmpp:g" "$here/xmpp/prosody.cfg.lua" > "$run/xmpp/prosody.cfg.lua"
  if [ "$(id -u)" = 0 ]; then
    chown -R prosody: "$run/xmpp"
    setsid nohup runuser -u prosody -- prosody --config "$run/xmpp/prosody.cfg.lua" >"$run/prosody.out" 2>&1 </dev/null &
  else
    setsid nohup prosody --config "$run/xmpp/prosody.cfg.lua" >"$run/prosody.out" 2>&1 </dev/null &
  fi
fi

if ! up "$port"; then
  # build the API stand-in when its sources are newer than the build
  jar="$here/server/target/bangbang-api-stand-in-1.0.jar"
  if [ ! -f "$jar" ] || [ -n "$(find "$here/server/src" "$here/server/pom.xml" -newer "$jar" -print -quit)" ]; then
    mvn -q -B -f "$here/server/pom.xml" package >"$run/build-$port.log" 2>&1 || { cat "$run/build-$port.log" >&2; exit 1; }
  fi
  setsid nohup java -cp "$jar:$here/server/target/lib/*" standin.Server "$port" "$here/server/data.json" 127.0.0.1 "$xport" imhost.example \
    >"$run/api-$port.log" 2>&1 </dev/null &
  echo $! > "$run/api-$port.pid"
fi

for _ in $(seq 1 120); do
  if up "$port" && up "$xport"; then
    echo "stubs: running (API stand-in :$port, prosody :$xport; logs in $run)"
    exit 0
  fi
  sleep 0.5
done
echo "stubs: did not come up; see $run/api-$port.log, $run/prosody.out, $run/xmpp/prosody.err" >&2
exit 1

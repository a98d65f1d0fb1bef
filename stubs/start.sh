#!/usr/bin/env bash
# Starts the stand-ins of the app's servers on this machine: the API stand-in (stubs/server, on the
# port of pom.xml's <stubs.api.port>) and Debian's prosody as the XMPP server (stubs/xmpp, port 5222).
# Already running (both ports answer) -> does nothing. Otherwise stops what is left of them and starts
# both afresh (the API stand-in keeps its accounts in memory, so prosody's accounts are started anew).
# Run folder: $BANGBANG_STUBS_RUN (default /tmp/bangbang-stubs): logs, pids, prosody's data.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(dirname "$here")"
run="${BANGBANG_STUBS_RUN:-/tmp/bangbang-stubs}"
port="$(sed -n 's:.*<stubs.api.port>\([0-9]*\)</stubs.api.port>.*:\1:p' "$root/pom.xml")"
xport=5222

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if up "$port" && up "$xport"; then
  echo "stubs: already running (API stand-in :$port, prosody :$xport)"
  exit 0
fi
"$here/stop.sh" >/dev/null 2>&1 || true
for p in "$port" "$xport"; do
  if up "$p"; then echo "stubs: port $p is taken by another program" >&2; exit 1; fi
done

# build the API stand-in when its sources are newer than the build
mkdir -p "$run"
jar="$here/server/target/bangbang-api-stand-in-1.0.jar"
if [ ! -f "$jar" ] || [ -n "$(find "$here/server/src" "$here/server/pom.xml" -newer "$jar" -print -quit)" ]; then
  mvn -q -B -f "$here/server/pom.xml" package >"$run/build.log" 2>&1 || { cat "$run/build.log" >&2; exit 1; }
fi

rm -rf "$run/xmpp"
mkdir -p "$run/xmpp/data" "$run/xmpp/certs"
sed "s:RUNDIR:$run/xmpp:g" "$here/xmpp/prosody.cfg.lua" > "$run/xmpp/prosody.cfg.lua"
if [ "$(id -u)" = 0 ]; then
  chown -R prosody: "$run/xmpp"
  setsid nohup runuser -u prosody -- prosody --config "$run/xmpp/prosody.cfg.lua" >"$run/prosody.out" 2>&1 </dev/null &
else
  setsid nohup prosody --config "$run/xmpp/prosody.cfg.lua" >"$run/prosody.out" 2>&1 </dev/null &
fi
setsid nohup java -cp "$jar:$here/server/target/lib/*" standin.Server "$port" "$here/server/data.json" 127.0.0.1 "$xport" imhost.example \
  >"$run/api.log" 2>&1 </dev/null &
echo $! > "$run/api.pid"

for _ in $(seq 1 120); do
  if up "$port" && up "$xport"; then
    echo "stubs: started (API stand-in :$port, prosody :$xport; logs in $run)"
    exit 0
  fi
  sleep 0.5
done
echo "stubs: did not come up; see $run/api.log, $run/prosody.out, $run/xmpp/prosody.err" >&2
exit 1

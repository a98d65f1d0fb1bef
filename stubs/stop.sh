#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started (by the pids it recorded in its run folder).
run="${BANGBANG_STUBS_RUN:-/tmp/bangbang-stubs}"
for f in "$run"/api-*.pid "$run/xmpp/prosody.pid"; do
  if [ -f "$f" ]; then
    pid="$(cat "$f")"
    if kill "$pid" 2>/dev/null; then
      for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
      echo "stopped $pid ($(basename "$f" .pid))"
    fi
    rm -f "$f"
  fi
done

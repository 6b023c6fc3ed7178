#!/usr/bin/env bash
# Starts and stops the LibreOffice server that Topaz reaches over UNO (connection-url in topaz-config.xml).
#   office-server.sh start          soffice headless, listening on localhost port $TOPAZ_OFFICE_PORT (8100)
#   office-server.sh stop           stops the server that start started, by its PID
#   office-server.sh run CMD ARGS   start, CMD ARGS, stop; exits with CMD's status
# Its profile, log and PID file lie in $TOPAZ_OFFICE_DIR (/tmp/topaz-office).
set -u
dir=${TOPAZ_OFFICE_DIR:-/tmp/topaz-office}
port=${TOPAZ_OFFICE_PORT:-8100}
pidfile=$dir/soffice.pid

start() {
  mkdir -p "$dir"
  soffice --headless --invisible --nologo --norestore "-env:UserInstallation=file://$dir/profile" \
    "--accept=socket,host=localhost,port=$port;urp;" >>"$dir/soffice.log" 2>&1 </dev/null &
  # $! is the wrapper (oosplash); the server is its child soffice.bin, which a new profile makes start twice.
  echo $! >"$pidfile"
}

stop() {
  [ -f "$pidfile" ] || return 0
  local pid
  pid=$(cat "$pidfile")
  rm -f "$pidfile"
  # ending the wrapper's soffice.bin ends the wrapper too
  pkill -P "$pid" -x soffice.bin
  for _ in $(seq 50); do
    kill -0 "$pid" 2>/dev/null || return 0
    sleep 0.2
  done
  pkill -9 -P "$pid"
  kill -9 "$pid" 2>/dev/null
  return 0
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run)
    shift
    start
    "$@"
    rc=$?
    stop
    exit $rc ;;
  *) echo "usage: $0 start|stop|run CMD [ARGS]" >&2; exit 2 ;;
esac

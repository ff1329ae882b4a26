#!/usr/bin/env bash
# Stand-in for the receipt printer (a device): the real print system, CUPS, with a raw queue
# "receipt" as the default printer, whose device is socket://127.0.0.1:9100, and a plain
# stand-in printer there (netcat) that appends every job it receives to $RECEIPTS
# (default /tmp/receipts.txt). Installs what is missing, then starts both; run it as root.
set -e
RECEIPTS=${RECEIPTS:-/tmp/receipts.txt}
if ! command -v cupsd >/dev/null || ! command -v lpadmin >/dev/null || ! command -v nc >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q cups cups-bsd netcat-openbsd
fi
pgrep -x cupsd >/dev/null || cupsd
pgrep -f "nc -lk 127.0.0.1 9100" >/dev/null || (nohup nc -lk 127.0.0.1 9100 >>"$RECEIPTS" 2>/dev/null </dev/null &)
for i in $(seq 30); do lpstat -r 2>/dev/null | grep -q "is running" && break; sleep 1; done
lpadmin -p receipt -E -v socket://127.0.0.1:9100 -m raw 2>/dev/null
lpadmin -d receipt
echo "receipt printer stand-in ready; receipts land in $RECEIPTS"

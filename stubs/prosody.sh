# Starts Debian's prosody as this project's XMPP server: domain localhost, c2s on 127.0.0.1:5222, no TLS
# required, with the users of stubs/backend.json registered. Usage: bash stubs/prosody.sh (stop: kill $(cat $dir/pid)).
set -e
dir=${PROSODY_DIR:-/tmp/chat-prosody}
[ -f "$dir/pid" ] && kill "$(cat "$dir/pid")" 2>/dev/null && sleep 1
rm -rf "$dir" && mkdir -p "$dir/data" "$dir/certs"
cat > "$dir/prosody.cfg.lua" <<CFG
run_as_root = true
data_path = "$dir/data"
pidfile = "$dir/pid"
log = { info = "$dir/prosody.log" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
authentication = "internal_hashed"
VirtualHost "localhost"
CFG
sed -n 's/.*"userId": "\([^"]*\)".*"password": "\([^"]*\)".*/\1 \2/p' "$(dirname "$0")/backend.json" |
  while read -r user password; do prosodyctl --config "$dir/prosody.cfg.lua" register "$user" localhost "$password"; done
prosody --config "$dir/prosody.cfg.lua" -D
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start: $(cat "$dir/prosody.log")" >&2; exit 1

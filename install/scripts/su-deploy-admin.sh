#!/bin/bash
# Deploys the DTP connector's admin web console (lib/dtpraAdmin.ear) to a GlassFish server with
# its asadmin tool.
# Arguments: glassfish-home target admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 6 ]; then
    echo "Usage: su-deploy-admin.sh glassfish-home target admin-host admin-port admin-user admin-password"
    finish 1
fi
home=$1 target=$2 host=$3 port=$4 user=$5 password=$6
ear="$(cd "$(dirname "$0")/.." && pwd)/lib/dtpraAdmin.ear"
[ -f "$ear" ] || { echo "The admin web console lib/dtpraAdmin.ear is not part of this installation; nothing was deployed."; finish 1; }
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

asadmin=("$home/bin/asadmin" --host "$host" --port "$port")
if [ "$user" != none ]; then
    echo "AS_ADMIN_PASSWORD=$([ "$password" != none ] && echo "$password")" > "$work/password"
    asadmin+=(--user "$user" --passwordfile "$work/password")
fi
"${asadmin[@]}" deploy --force=true --name dtpraAdmin --target "$target" "$ear" || finish $?
finish 0

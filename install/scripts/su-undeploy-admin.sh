#!/bin/bash
# Undeploys the DTP connector's admin web console from a GlassFish server with its asadmin tool.
# Arguments: glassfish-home target admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 6 ]; then
    echo "Usage: su-undeploy-admin.sh glassfish-home target admin-host admin-port admin-user admin-password"
    finish 1
fi
home=$1 target=$2 host=$3 port=$4 user=$5 password=$6
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

asadmin=("$home/bin/asadmin" --host "$host" --port "$port")
if [ "$user" != none ]; then
    echo "AS_ADMIN_PASSWORD=$([ "$password" != none ] && echo "$password")" > "$work/password"
    asadmin+=(--user "$user" --passwordfile "$work/password")
fi
"${asadmin[@]}" undeploy --target "$target" dtpraAdmin || finish $?
finish 0

#!/bin/bash
# Undeploys a DTP connector from a GlassFish server with its asadmin tool: its connection pool
# <module>-pool with the resources that use it, then the resource adapter.
# Arguments: module-name glassfish-home target admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 7 ]; then
    echo "Usage: su-undeploy-ra.sh module-name glassfish-home target admin-host admin-port admin-user admin-password"
    finish 1
fi
module=$1 home=$2 target=$3 host=$4 port=$5 user=$6 password=$7
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

asadmin=("$home/bin/asadmin" --host "$host" --port "$port")
if [ "$user" != none ]; then
    echo "AS_ADMIN_PASSWORD=$([ "$password" != none ] && echo "$password")" > "$work/password"
    asadmin+=(--user "$user" --passwordfile "$work/password")
fi
"${asadmin[@]}" delete-connector-connection-pool --cascade=true "$module-pool"
"${asadmin[@]}" undeploy --target "$target" "$module" || finish $?
finish 0

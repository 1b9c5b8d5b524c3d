#!/bin/bash
# Undeploys the DTP connector's admin web console from a WebSphere Application Server with wsadmin.
# Arguments: profile-dir admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 5 ]; then
    echo "Usage: ws-undeploy-admin.sh profile-dir admin-host admin-port admin-user admin-password"
    finish 1
fi
profile=$1 host=$2 port=$3 user=$4 password=$5
wsadmin=("$profile/bin/wsadmin.sh" -lang jython -conntype SOAP -host "$host" -port "$port")
[ "$user" != none ] && wsadmin+=(-user "$user")
[ "$password" != none ] && wsadmin+=(-password "$password")
"${wsadmin[@]}" -c "AdminApp.uninstall('dtpraAdmin')" -c "AdminConfig.save()" || finish $?
finish 0

#!/bin/bash
# Undeploys a DTP connector from WebLogic with weblogic.Deployer.
# Arguments: module-name weblogic-home admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 6 ]; then
    echo "Usage: wl-undeploy-ra.sh module-name weblogic-home admin-host admin-port admin-user admin-password"
    finish 1
fi
module=$1 home=$2 host=$3 port=$4 user=$5 password=$6
[ -f "$home/server/bin/setWLSEnv.sh" ] || { echo "$home is not a WebLogic Server home."; finish 1; }
. "$home/server/bin/setWLSEnv.sh" > /dev/null

deployer=(java weblogic.Deployer -adminurl "t3://$host:$port")
[ "$user" != none ] && deployer+=(-username "$user")
[ "$password" != none ] && deployer+=(-password "$password")
"${deployer[@]}" -undeploy -name "$module" || finish $?
finish 0

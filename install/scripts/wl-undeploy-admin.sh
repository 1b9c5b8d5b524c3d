#!/bin/bash
# Undeploys the DTP connector's admin web console from WebLogic with weblogic.Deployer.
# Arguments: weblogic-home admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 5 ]; then
    echo "Usage: wl-undeploy-admin.sh weblogic-home admin-host admin-port admin-user admin-password"
    finish 1
fi
home=$1 host=$2 port=$3 user=$4 password=$5
[ -f "$home/server/bin/setWLSEnv.sh" ] || { echo "$home is not a WebLogic Server home."; finish 1; }
. "$home/server/bin/setWLSEnv.sh" > /dev/null

deployer=(java weblogic.Deployer -adminurl "t3://$host:$port")
[ "$user" != none ] && deployer+=(-username "$user")
[ "$password" != none ] && deployer+=(-password "$password")
"${deployer[@]}" -undeploy -name dtpraAdmin || finish $?
finish 0

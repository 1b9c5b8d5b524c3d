#!/bin/bash
# Deploys the DTP connector's admin web console (lib/dtpraAdmin.ear) to WebLogic with
# weblogic.Deployer.
# Arguments: weblogic-home admin-host admin-port admin-user admin-password
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 5 ]; then
    echo "Usage: wl-deploy-admin.sh weblogic-home admin-host admin-port admin-user admin-password"
    finish 1
fi
home=$1 host=$2 port=$3 user=$4 password=$5
ear="$(cd "$(dirname "$0")/.." && pwd)/lib/dtpraAdmin.ear"
[ -f "$ear" ] || { echo "The admin web console lib/dtpraAdmin.ear is not part of this installation; nothing was deployed."; finish 1; }
[ -f "$home/server/bin/setWLSEnv.sh" ] || { echo "$home is not a WebLogic Server home."; finish 1; }
. "$home/server/bin/setWLSEnv.sh" > /dev/null

deployer=(java weblogic.Deployer -adminurl "t3://$host:$port")
[ "$user" != none ] && deployer+=(-username "$user")
[ "$password" != none ] && deployer+=(-password "$password")
"${deployer[@]}" -deploy -name dtpraAdmin -source "$ear" || finish $?
finish 0

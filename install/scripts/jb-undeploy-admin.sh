#!/bin/bash
# Undeploys the DTP connector's admin web console from a JBoss 4.2/5 server configuration.
# Arguments: jboss-home config
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 2 ]; then
    echo "Usage: jb-undeploy-admin.sh jboss-home config"
    finish 1
fi
deploy="$1/server/$2/deploy"
[ -f "$deploy/dtpraAdmin.ear" ] || { echo "dtpraAdmin is not deployed in $deploy."; finish 1; }
rm -f "$deploy/dtpraAdmin.ear" || finish 1
echo "Undeployed dtpraAdmin from $deploy."
finish 0

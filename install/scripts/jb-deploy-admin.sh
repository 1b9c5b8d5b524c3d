#!/bin/bash
# Deploys the DTP connector's admin web console (lib/dtpraAdmin.ear) to a JBoss 4.2/5 server
# configuration.
# Arguments: jboss-home admin-host config
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 3 ]; then
    echo "Usage: jb-deploy-admin.sh jboss-home admin-host config"
    finish 1
fi
home=$1 host=$2 config=$3
ear="$(dirname "$0")/../lib/dtpraAdmin.ear"
deploy="$home/server/$config/deploy"
[ -f "$ear" ] || { echo "The admin web console lib/dtpraAdmin.ear is not part of this installation; nothing was deployed."; finish 1; }
[ -d "$deploy" ] || { echo "$home/server/$config is not a JBoss server configuration: no deploy folder."; finish 1; }
cp "$ear" "$deploy/dtpraAdmin.ear" || finish 1
echo "Deployed dtpraAdmin to $deploy; the console is at http://$host:8080/dtpraAdmin once the server runs."
finish 0

#!/bin/bash
# Undeploys a DTP connector from a JBoss 4.2/5 server configuration: removes its connection
# factory descriptor and its package from server/<config>/deploy.
# Arguments: module-name jboss-home config
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 3 ]; then
    echo "Usage: jb-undeploy-ra.sh module-name jboss-home config"
    finish 1
fi
module=$1 home=$2 config=$3
deploy="$home/server/$config/deploy"
if [ ! -e "$deploy/$module.rar" ] && [ ! -e "$deploy/$module-ds.xml" ]; then
    echo "$module is not deployed in $deploy."
    finish 1
fi
rm -f "$deploy/$module-ds.xml" && rm -rf "${deploy:?}/$module.rar" || finish 1
echo "Undeployed $module from $deploy."
finish 0

#!/bin/bash
# Deploys the DTP connector's admin web console (lib/dtpraAdmin.ear) to a WebSphere Application
# Server with wsadmin.
# Arguments: profile-dir admin-host admin-port admin-user admin-password server force(Y/N)
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 7 ]; then
    echo "Usage: ws-deploy-admin.sh profile-dir admin-host admin-port admin-user admin-password server force"
    finish 1
fi
profile=$1 host=$2 port=$3 user=$4 password=$5 server=$6 force=$7
ear="$(cd "$(dirname "$0")/.." && pwd)/lib/dtpraAdmin.ear"
[ -f "$ear" ] || { echo "The admin web console lib/dtpraAdmin.ear is not part of this installation; nothing was deployed."; finish 1; }
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

cat > "$work/deploy.py" <<'EOF'
import sys
ear, server, force = sys.argv
if 'dtpraAdmin' in AdminApp.list().splitlines():
    if force != 'Y':
        print('Application dtpraAdmin is installed already.')
        sys.exit(1)
    AdminApp.uninstall('dtpraAdmin')
AdminApp.install(ear, '[-appname dtpraAdmin -node ' + AdminControl.getNode() + ' -server ' + server + ']')
AdminConfig.save()
EOF
wsadmin=("$profile/bin/wsadmin.sh" -lang jython -conntype SOAP -host "$host" -port "$port")
[ "$user" != none ] && wsadmin+=(-user "$user")
[ "$password" != none ] && wsadmin+=(-password "$password")
"${wsadmin[@]}" -f "$work/deploy.py" "$ear" "$server" "$force" || finish $?
finish 0

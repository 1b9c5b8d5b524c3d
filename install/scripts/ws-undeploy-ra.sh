#!/bin/bash
# Undeploys a DTP connector from a WebSphere Application Server with wsadmin: removes the
# resource adapter <module> with its connection factories; the server is restarted on request.
# Arguments: module-name profile-dir admin-host admin-port admin-user admin-password server restart(Y/N)
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 8 ]; then
    echo "Usage: ws-undeploy-ra.sh module-name profile-dir admin-host admin-port admin-user admin-password server restart"
    finish 1
fi
module=$1 profile=$2 host=$3 port=$4 user=$5 password=$6 server=$7 restart=$8
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

cat > "$work/undeploy.py" <<'EOF'
import sys
name, server, restart = sys.argv
removed = 0
for adapter in AdminConfig.list('J2CResourceAdapter').splitlines():
    if AdminConfig.showAttribute(adapter, 'name') == name:
        AdminConfig.remove(adapter)
        removed = 1
if not removed:
    print('No resource adapter ' + name + ' is installed.')
    sys.exit(1)
AdminConfig.save()
print('Removed resource adapter ' + name + '.')
if restart == 'Y':
    AdminControl.invoke(AdminControl.completeObjectName('type=Server,process=' + server + ',*'), 'restart')
EOF
wsadmin=("$profile/bin/wsadmin.sh" -lang jython -conntype SOAP -host "$host" -port "$port")
[ "$user" != none ] && wsadmin+=(-user "$user")
[ "$password" != none ] && wsadmin+=(-password "$password")
"${wsadmin[@]}" -f "$work/undeploy.py" "$module" "$server" "$restart" || finish $?
finish 0

#!/bin/bash
# Deploys a DTP connector package to a WebSphere Application Server with wsadmin: the package,
# with the connector's jars, is installed as resource adapter <module> on the node, with a
# J2C connection factory that has the JNDI name and the pool sizes; the server is restarted on
# request.
# Arguments: package-dir profile-dir admin-host admin-port admin-user admin-password server
#            force(Y/N) module-name jndi-name restart(Y/N) min-pool max-pool
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 13 ]; then
    echo "Usage: ws-deploy-ra.sh package-dir profile-dir admin-host admin-port admin-user admin-password server force module-name jndi-name restart min-pool max-pool"
    finish 1
fi
pkg=$1 profile=$2 host=$3 port=$4 user=$5 password=$6 server=$7 force=$8 module=$9 jndi=${10} restart=${11} min=${12} max=${13}
lib=$(cd "$(dirname "$0")/../lib" 2>/dev/null && pwd)
[ -f "$pkg/META-INF/ra.xml" ] || { echo "$pkg is not a deployment package: META-INF/ra.xml is missing."; finish 1; }
[ -f "$lib/dtpra.jar" ] || { echo "The connector's jar lib/dtpra.jar is missing: build the connector first."; finish 1; }
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

cp -r "$pkg" "$work/$module" && cp "$lib/dtpra.jar" "$lib/base64.jar" "$work/$module/" &&
jar cf "$work/$module.rar" -C "$work/$module" . || finish 1
cat > "$work/deploy.py" <<'EOF'
import sys
rar, name, jndi, server, force, restart, minimum, maximum = sys.argv
for adapter in AdminConfig.list('J2CResourceAdapter').splitlines():
    if AdminConfig.showAttribute(adapter, 'name') == name:
        if force != 'Y':
            print('Resource adapter ' + name + ' is installed already.')
            sys.exit(1)
        print('Removing the resource adapter ' + name + ' installed before.')
        AdminConfig.remove(adapter)
adapter = AdminConfig.installResourceAdapter(rar, AdminControl.getNode(), '[-rar.name ' + name + ']')
factory = AdminTask.createJ2CConnectionFactory(adapter, '[-connectionFactoryInterface javax.resource.cci.ConnectionFactory -name ' + name + ' -jndiName ' + jndi + ']')
AdminConfig.modify(AdminConfig.showAttribute(factory, 'connectionPool'), [['minConnections', minimum], ['maxConnections', maximum]])
AdminConfig.save()
print('Installed resource adapter ' + name + ': JNDI name ' + jndi + ', pool size ' + minimum + ' to ' + maximum + '.')
if restart == 'Y':
    AdminControl.invoke(AdminControl.completeObjectName('type=Server,process=' + server + ',*'), 'restart')
EOF
wsadmin=("$profile/bin/wsadmin.sh" -lang jython -conntype SOAP -host "$host" -port "$port")
[ "$user" != none ] && wsadmin+=(-user "$user")
[ "$password" != none ] && wsadmin+=(-password "$password")
"${wsadmin[@]}" -f "$work/deploy.py" "$work/$module.rar" "$module" "$jndi" "$server" "$force" "$restart" "$min" "$max" || finish $?
finish 0

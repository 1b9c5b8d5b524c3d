#!/bin/bash
# Deploys a DTP connector package to a GlassFish server with its asadmin tool: the package, with
# the connector's jars, as resource adapter <module>; a connector connection pool <module>-pool
# with the pool sizes; and a connector resource with the JNDI name.
# Arguments: package-dir module-name jndi-name glassfish-home target admin-host admin-port
#            admin-user admin-password min-pool max-pool
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 11 ]; then
    echo "Usage: su-deploy-ra.sh package-dir module-name jndi-name glassfish-home target admin-host admin-port admin-user admin-password min-pool max-pool"
    finish 1
fi
pkg=$1 module=$2 jndi=$3 home=$4 target=$5 host=$6 port=$7 user=$8 password=$9 min=${10} max=${11}
lib=$(cd "$(dirname "$0")/../lib" 2>/dev/null && pwd)
[ -f "$pkg/META-INF/ra.xml" ] || { echo "$pkg is not a deployment package: META-INF/ra.xml is missing."; finish 1; }
[ -f "$lib/dtpra.jar" ] || { echo "The connector's jar lib/dtpra.jar is missing: build the connector first."; finish 1; }
work=$(mktemp -d) || finish 1
trap 'rm -rf "$work"' EXIT

asadmin=("$home/bin/asadmin" --host "$host" --port "$port")
if [ "$user" != none ]; then
    echo "AS_ADMIN_PASSWORD=$([ "$password" != none ] && echo "$password")" > "$work/password"
    asadmin+=(--user "$user" --passwordfile "$work/password")
fi
cp -r "$pkg" "$work/$module" && cp "$lib/dtpra.jar" "$lib/base64.jar" "$work/$module/" &&
jar cf "$work/$module.rar" -C "$work/$module" . || finish 1

# A package deployed before is replaced, together with its pool and resource.
"${asadmin[@]}" delete-connector-connection-pool --cascade=true "$module-pool" >/dev/null 2>&1
"${asadmin[@]}" deploy --force=true --name "$module" --target "$target" "$work/$module.rar" || finish $?
"${asadmin[@]}" create-connector-connection-pool --raname "$module" \
    --connectiondefinition javax.resource.cci.ConnectionFactory \
    --steadypoolsize "$min" --maxpoolsize "$max" "$module-pool" || finish $?
"${asadmin[@]}" create-connector-resource --poolname "$module-pool" --target "$target" "$jndi" || finish $?
finish 0

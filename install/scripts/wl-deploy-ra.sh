#!/bin/bash
# Deploys a DTP connector package to a WebLogic server or cluster with weblogic.Deployer: the
# package, with the connector's jars and a META-INF/weblogic-ra.xml that gives its connection
# factory's JNDI name and pool sizes, as resource adapter archive <module>.rar. For a cluster the
# target is the cluster name, and the archive must lie where every server of the cluster sees it.
# Arguments: package-dir weblogic-home admin-host admin-port admin-user admin-password force(Y/N)
#            module-name jndi-name min-pool max-pool target|none cluster(Y/N)
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 13 ]; then
    echo "Usage: wl-deploy-ra.sh package-dir weblogic-home admin-host admin-port admin-user admin-password force module-name jndi-name min-pool max-pool target cluster"
    finish 1
fi
pkg=$1 home=$2 host=$3 port=$4 user=$5 password=$6 force=$7 module=$8 jndi=$9 min=${10} max=${11} target=${12} cluster=${13}
lib=$(cd "$(dirname "$0")/../lib" 2>/dev/null && pwd)
[ -f "$pkg/META-INF/ra.xml" ] || { echo "$pkg is not a deployment package: META-INF/ra.xml is missing."; finish 1; }
[ -f "$lib/dtpra.jar" ] || { echo "The connector's jar lib/dtpra.jar is missing: build the connector first."; finish 1; }
[ -f "$home/server/bin/setWLSEnv.sh" ] || { echo "$home is not a WebLogic Server home."; finish 1; }
. "$home/server/bin/setWLSEnv.sh" > /dev/null

# The archive stays beside the package, so that a cluster's servers find it where the package is.
stage="$pkg.stage"
rm -rf "$stage" && cp -r "$pkg" "$stage" && cp "$lib/dtpra.jar" "$lib/base64.jar" "$stage/" || finish 1
cat > "$stage/META-INF/weblogic-ra.xml" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<weblogic-connector xmlns="http://xmlns.oracle.com/weblogic/weblogic-connector">
  <enable-global-access-to-classes>true</enable-global-access-to-classes>
  <outbound-resource-adapter>
    <connection-definition-group>
      <connection-factory-interface>javax.resource.cci.ConnectionFactory</connection-factory-interface>
      <connection-instance>
        <jndi-name>$jndi</jndi-name>
        <connection-properties>
          <pool-params>
            <initial-capacity>$min</initial-capacity>
            <max-capacity>$max</max-capacity>
          </pool-params>
        </connection-properties>
      </connection-instance>
    </connection-definition-group>
  </outbound-resource-adapter>
</weblogic-connector>
EOF
rar="$(dirname "$pkg")/$module.rar"
jar cf "$rar" -C "$stage" . || finish 1
rm -rf "$stage"

deployer=(java weblogic.Deployer -adminurl "t3://$host:$port")
[ "$user" != none ] && deployer+=(-username "$user")
[ "$password" != none ] && deployer+=(-password "$password")
[ "$target" != none ] && deployer+=(-targets "$target")
[ "$cluster" = Y ] && echo "Deploying to cluster $target from the shared archive $rar."
# A deploy of a module deployed before replaces it (the force flag is always Y).
"${deployer[@]}" -deploy -name "$module" -source "$rar" || finish $?
finish 0

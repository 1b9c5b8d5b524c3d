#!/bin/bash
# Deploys a DTP connector package to a JBoss 4.2/5 server configuration: the package, with the
# connector's jars, goes to server/<config>/deploy/<module>.rar; <module>-ds.xml beside it defines
# the connection factory (JNDI name, pool sizes); the connector's transaction recovery module is
# registered in the configuration's transaction service properties.
# Arguments: package-dir jboss-home config module-name jndi-name min-pool max-pool
finish() { echo "OPERATION FINISHED, exit code $1"; exit "$1"; }
if [ $# -ne 7 ]; then
    echo "Usage: jb-deploy-ra.sh package-dir jboss-home config module-name jndi-name min-pool max-pool"
    finish 1
fi
pkg=$1 home=$2 config=$3 module=$4 jndi=$5 min=$6 max=$7
lib=$(cd "$(dirname "$0")/../lib" 2>/dev/null && pwd)
deploy="$home/server/$config/deploy"
[ -f "$pkg/META-INF/ra.xml" ] || { echo "$pkg is not a deployment package: META-INF/ra.xml is missing."; finish 1; }
[ -d "$deploy" ] || { echo "$home/server/$config is not a JBoss server configuration: no deploy folder."; finish 1; }
[ -f "$lib/dtpra.jar" ] || { echo "The connector's jar lib/dtpra.jar is missing: build the connector first."; finish 1; }

rm -rf "${deploy:?}/$module.rar" &&
cp -r "$pkg" "$deploy/$module.rar" &&
cp "$lib/dtpra.jar" "$lib/base64.jar" "$deploy/$module.rar/" || finish 1
cat > "$deploy/$module-ds.xml" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<connection-factories>
  <tx-connection-factory>
    <jndi-name>$jndi</jndi-name>
    <xa-transaction/>
    <rar-name>$module.rar</rar-name>
    <connection-definition>javax.resource.cci.ConnectionFactory</connection-definition>
    <min-pool-size>$min</min-pool-size>
    <max-pool-size>$max</max-pool-size>
  </tx-connection-factory>
</connection-factories>
EOF
echo "Deployed $module to $deploy: JNDI name $jndi, pool size $min to $max."

# JBoss 5 keeps the transaction service properties in jbossts-properties.xml, JBoss 4.2 in
# jbossjta-properties.xml.
for ts in "$home/server/$config/conf/jbossts-properties.xml" "$home/server/$config/conf/jbossjta-properties.xml"; do
    if [ -f "$ts" ] && ! grep -q XAResourceRecoveryDtpra "$ts"; then
        java -cp "$lib/*" com.fenrenix.dtp.connector.EditJbosstsXml < "$ts" > "$ts.new" && mv "$ts.new" "$ts" || finish 1
        if grep -q XAResourceRecoveryDtpra "$ts"; then
            echo "Registered the connector's recovery module in $ts."
        else
            echo "Warning: no jta properties in $ts; the recovery module is not registered."
        fi
    fi
done
finish 0

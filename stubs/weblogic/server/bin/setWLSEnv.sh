#!/bin/bash
# Stand-in for the environment script of a WebLogic Server home (the layout that the DTP
# connector's deploy scripts and AdminStudio check: server/bin/setWLSEnv.sh). Sourced, it sets
# WL_HOME and puts server/lib/weblogic.jar, which holds the stand-in weblogic.Deployer, on the
# CLASSPATH. No WebLogic server runs here.
WL_HOME=$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)
CLASSPATH="$WL_HOME/server/lib/weblogic.jar${CLASSPATH:+:$CLASSPATH}"
export WL_HOME CLASSPATH
echo "CLASSPATH=$CLASSPATH"

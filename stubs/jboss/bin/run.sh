#!/bin/bash
# Stand-in for the start script of a JBoss 4.2/5 application server home: this folder is a
# server home in the layout the DTP connector's deploy scripts and AdminStudio check
# (bin/run.sh, server/<config>/deploy, server/<config>/conf/jbossts-properties.xml).
# No JBoss server runs here, so there is nothing to start.
echo "This is a stand-in JBoss home (deployments go to server/<config>/deploy); it runs no server."
exit 1

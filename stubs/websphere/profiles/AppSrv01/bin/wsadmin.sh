#!/bin/bash
# Stand-in for the wsadmin.sh of a WebSphere Application Server profile: runs the server home's
# scripting tool against this profile.
USER_INSTALL_ROOT=$(cd "$(dirname "$0")/.." && pwd)
export USER_INSTALL_ROOT
exec "$USER_INSTALL_ROOT/../../bin/wsadmin.sh" "$@"

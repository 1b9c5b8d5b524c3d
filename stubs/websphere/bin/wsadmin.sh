#!/bin/bash
# Stand-in for wsadmin.sh, the scripting tool of a WebSphere Application Server home: it runs the
# Jython administration script it is given with the stand-in of the scripting objects in
# wsadmin.py beside it. No WebSphere server runs here.
exec python3 "$(dirname "$0")/wsadmin.py" "$@"

#!/bin/bash
# Runs the script named by the first argument with the arguments that follow it,
# its standard error joined to its standard output.
#
# The administration tools start commands without a shell and append a literal
# "2>&1" to the command line; that last argument is the redirect request, so it
# is not handed on to the script.
if [ $# -eq 0 ]; then
    echo "Usage: redirect-stderr.sh script [arguments ...]"
    exit 1
fi
args=("$@")
if [ "${args[-1]}" = "2>&1" ]; then
    unset 'args[-1]'
fi
exec "${args[@]}" 2>&1

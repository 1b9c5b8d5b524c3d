#!/bin/bash
# Opens a page or file (the arguments, joined by blanks) in the desktop's web browser.
# Prints nothing when the browser was started: any output tells the caller that it failed.
url="$*"
if [ -z "$url" ]; then
    echo "Usage: openurl.sh url-or-file"
    exit 1
fi
for browser in "$BROWSER" xdg-open x-www-browser gnome-www-browser firefox chromium; do
    if [ -n "$browser" ] && command -v "$browser" >/dev/null 2>&1; then
        # Detached from this script's output, so the caller sees the end of it at once.
        nohup "$browser" "$url" </dev/null >/dev/null 2>&1 &
        exit 0
    fi
done
echo "No web browser was found to open $url: set BROWSER or install xdg-utils."
exit 1

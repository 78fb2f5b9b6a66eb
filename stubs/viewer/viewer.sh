#!/bin/sh
# Stand-in for the visualization programs and Excel that Visualization starts with an exported
# file: it appends its own name, its arguments and the file's first lines to viewer.log in the
# working directory. xml-viewer.sh and excel.sh are links to it, so the log tells which program of
# System > settings > visualization was started. The file is the last argument, in the quotes
# Visualization puts around it.
for f; do :; done
f=${f#\"}; f=${f%\"}
{ echo "$(basename "$0") $*"; head -n 3 "$f"; } >> viewer.log

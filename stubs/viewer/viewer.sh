#!/bin/sh
# Stand-in for the visualization programs and Excel that Visualization starts with an exported
# file: it appends its arguments and the file's first lines to viewer.log in the working directory.
# The file is the last argument, in the quotes Visualization puts around it.
for f; do :; done
f=${f#\"}; f=${f%\"}
{ echo "$*"; head -n 3 "$f"; } >> viewer.log

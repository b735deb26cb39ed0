#!/bin/sh
# Plain stand-in for the FI map runtime, another product that is not part of this project and is
# not rebuilt here. It runs no map: it copies the input file to the output file and logs what it
# was asked to do in logs/fi_log.txt of the folder it runs in (the FI folder), where the designer
# reads the log. Arguments: input format, input file, output format, output file, map class, and
# from Tools > Test Data Entry also sender, receiver and map jar.
mkdir -p logs
echo "FI stand-in: map $5 from $1 $2 to $3 $4${6:+ (sender $6, receiver $7, jar $8)}" > logs/fi_log.txt
cp "$2" "$4" && echo "output written: $4" >> logs/fi_log.txt

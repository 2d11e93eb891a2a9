#!/bin/sh
# Starts PinkPoint's launcher: builds if needed, starts the update server stand-in on data/,
# then the launcher with the natives, the sound device stand-in and the server setting.
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt | head -1)" ]; then
	mvn -q -DskipTests package || exit 1
	touch target/classpath.txt
fi
CP="target/classes:$(cat target/classpath.txt)"
PORT="${PINKPOINT_PORT:-8642}"
java -cp "$CP" updateserver.UpdateServer "$PORT" data &
SERVER=$!
ALSOFT_CONF=stubs/alsoft.conf java -Djava.library.path=target/natives -Djinput.plugins=gamepad.StandInEnvironment -Djinput.useDefaultPlugin=false \
	-Dpinkpoint.downloadServer="http://127.0.0.1:$PORT/" \
	-cp "$CP" main.Main "$@"
STATUS=$?
kill $SERVER
exit $STATUS

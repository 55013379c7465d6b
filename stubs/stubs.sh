#!/usr/bin/env bash
# Starts on 127.0.0.1, in the background, the servers the back office talks to that are not already answering:
#   RocketMQ name server 9876 and broker 10911 (Maven Central's rocketmq-namesrv/rocketmq-broker),
#   GreenMail SMTP 3025 and IMAP 3143 (any user and password),
#   the stand-in for the outside HTTP servers (stubs/server): 18080 HTTP, 18090 object storage, 18443 HTTPS.
# Usage: stubs/stubs.sh start|stop|status
# Needs only Java 17 and Maven; jars, classes, key store, pids, logs and the broker's store go to stubs/.run/.
set -euo pipefail

HERE=$(cd "$(dirname "$0")" && pwd)
RUN=$HERE/.run
LIB=$RUN/lib
# RocketMQ 4.9 unmaps its files through java.nio internals, closed by default on Java 17
OPENS="--add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED"
# name, ports (the first is probed), start order; broker last since it registers with the name server
SERVICES="namesrv:9876 greenmail:3025,3143 server:18080,18090,18443 broker:10911"

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# pid of a service this script started and that still runs, or nothing
pid_of() {
    local f=$RUN/$1.pid pid
    [ -f "$f" ] || return 0
    pid=$(cat "$f")
    if [ -r "/proc/$pid/cmdline" ] && tr '\0' ' ' < "/proc/$pid/cmdline" | grep -qF "$RUN"; then
        echo "$pid"
    else
        rm -f "$f"
    fi
}

fetch() {
    if [ ! -f "$LIB/.done" ]; then
        echo "fetching jars with Maven into $LIB"
        if ! mvn -B -f "$HERE/servers/pom.xml" package -Dlib="$LIB" > "$RUN/mvn.log" 2>&1; then
            echo "ERROR: Maven could not fetch the jars; end of $RUN/mvn.log:" >&2
            tail -n 30 "$RUN/mvn.log" >&2
            exit 1
        fi
        touch "$LIB/.done"
    fi
}

launch() {
    local name=$1
    shift
    echo "starting $name"
    nohup "$@" > "$RUN/$name.log" 2>&1 < /dev/null &
    echo $! > "$RUN/$name.pid"
}

start_one() {
    case $1 in
        namesrv)
            ROCKETMQ_HOME=$HERE/rocketmq launch namesrv java -Xms128m -Xmx256m $OPENS -Duser.home="$RUN" \
                -cp "$LIB/rocketmq/*" org.apache.rocketmq.namesrv.NamesrvStartup ;;
        broker)
            mkdir -p "$RUN/store"
            { cat "$HERE/rocketmq/broker.conf"; echo; echo "storePathRootDir=$RUN/store"; echo "storePathCommitLog=$RUN/store/commitlog"; } > "$RUN/broker.conf"
            ROCKETMQ_HOME=$HERE/rocketmq launch broker java -Xms256m -Xmx512m $OPENS -Duser.home="$RUN" \
                -cp "$LIB/rocketmq/*" org.apache.rocketmq.broker.BrokerStartup -c "$RUN/broker.conf" ;;
        greenmail)
            launch greenmail java -Xmx256m -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap -Dgreenmail.auth.disabled \
                -jar "$LIB/greenmail/greenmail-standalone.jar" ;;
        server)
            if [ ! -f "$RUN/stubs.p12" ]; then
                keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
                    -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore "$RUN/stubs.p12" \
                    -storepass changeit -keypass changeit > "$RUN/keytool.log" 2>&1 || { cat "$RUN/keytool.log" >&2; exit 1; }
            fi
            rm -rf "$RUN/server"
            javac -nowarn -d "$RUN/server" -cp "$LIB/server/*" $(find "$HERE/server/src" -name '*.java')
            launch server java -Xmx256m -Dstubs.keystore="$RUN/stubs.p12" -Dstubs.storepass=changeit -Dstubs.data="$HERE/server/data" \
                -cp "$RUN/server:$LIB/server/*" stubs.Main ;;
    esac
}

# waits until every port of the service answers (and the broker says it booted), else shows its log and fails
wait_for() {
    local name=$1 ports=$2 pid port i
    pid=$(pid_of "$name")
    for port in ${ports//,/ }; do
        for ((i = 0; i < 120; i++)); do
            if answers "$port" && { [ "$name" != broker ] || grep -q "boot success" "$RUN/broker.log"; }; then
                break
            fi
            if [ -n "$pid" ] && ! kill -0 "$pid" 2> /dev/null; then
                echo "ERROR: $name exited; first errors and end of $RUN/$name.log:" >&2
                grep -m 3 -E "Exception|ERROR" "$RUN/$name.log" >&2 || true
                tail -n 15 "$RUN/$name.log" >&2
                exit 1
            fi
            sleep 0.5
        done
        if ! answers "$port"; then
            echo "ERROR: $name does not answer on 127.0.0.1:$port after 60 s; see $RUN/$name.log" >&2
            exit 1
        fi
    done
    echo "$name answers on $ports"
}

start() {
    mkdir -p "$RUN"
    local s name ports started=""
    for s in $SERVICES; do
        name=${s%%:*}
        ports=${s#*:}
        if answers "${ports%%,*}"; then
            echo "$name already answers on ${ports%%,*}"
            continue
        fi
        fetch
        if [ "$name" = broker ]; then
            wait_for namesrv 9876
        fi
        start_one "$name"
        started="$started $s"
    done
    for s in $started; do
        [ "$s" = namesrv:9876 ] && [[ "$started" == *broker* ]] && continue
        wait_for "${s%%:*}" "${s#*:}"
    done
}

stop() {
    local name pid i
    for name in broker server greenmail namesrv; do
        pid=$(pid_of "$name")
        [ -n "$pid" ] || continue
        echo "stopping $name ($pid)"
        kill "$pid" 2> /dev/null || true
        for ((i = 0; i < 60; i++)); do
            kill -0 "$pid" 2> /dev/null || break
            sleep 0.5
        done
        if kill -0 "$pid" 2> /dev/null; then
            echo "$name did not stop in 30 s, killing it"
            kill -9 "$pid" 2> /dev/null || true
        fi
        rm -f "$RUN/$name.pid"
    done
}

status() {
    local s name ports pid
    for s in $SERVICES; do
        name=${s%%:*}
        ports=${s#*:}
        pid=$(pid_of "$name")
        if answers "${ports%%,*}"; then
            echo "$name: answers on $ports${pid:+ (started here, pid $pid)}"
        else
            echo "$name: down"
        fi
    done
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac

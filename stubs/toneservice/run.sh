#!/usr/bin/env bash
# Tone service stand-in: builds and starts it (in the foreground; --background: detached, pid in
# target/toneservice/pid; --stop: ends that one). Writes, under target/toneservice, its keystore
# (once), the clients' trust store truststore.jks and certificate toneservice.pem, and the hosts file.
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="$(cd "$here/../.." && pwd)/target/toneservice"
names=(tones.example api.example rbt-api.example ringback.example api.tones.example api.tonebox.example
       rbtapp.carrier.example banners.example)
pass=changeit

listening() { (exec 3<>/dev/tcp/127.0.0.1/82) 2>/dev/null; }

if [ "${1:-}" = --stop ]; then
    if [ -f "$out/pid" ]; then
        pid="$(cat "$out/pid")"
        kill "$pid" 2>/dev/null || true
        while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
        rm -f "$out/pid"
    fi
    exit 0
fi

mkdir -p "$out"
if [ ! -f "$out/keystore.jks" ]; then
    san="$(printf 'dns:%s,' "${names[@]}")"
    keytool -genkeypair -alias toneservice -keyalg RSA -keysize 2048 -validity 3650 -dname CN=tones.example \
        -ext "SAN=${san%,}" -keystore "$out/keystore.jks" -storetype JKS -storepass "$pass" -keypass "$pass"
    rm -f "$out/toneservice.pem" "$out/truststore.jks"
fi
[ -f "$out/toneservice.pem" ] || keytool -exportcert -rfc -alias toneservice -keystore "$out/keystore.jks" \
    -storepass "$pass" -file "$out/toneservice.pem"
[ -f "$out/truststore.jks" ] || keytool -importcert -noprompt -alias toneservice -file "$out/toneservice.pem" \
    -keystore "$out/truststore.jks" -storetype JKS -storepass "$pass"
echo "127.0.0.1 localhost ${names[*]}" > "$out/hosts"

if listening; then
    echo "tone service stand-in: already listening on 82"
    exit 0
fi
javac -nowarn -d "$out/classes" "$here"/*.java
run=(java -cp "$out/classes" toneservice.ToneService "$here/catalogue.tsv" "$out/keystore.jks" "$pass")
if [ "${1:-}" != --background ]; then
    exec "${run[@]}"
fi
setsid "${run[@]}" > "$out/log" 2>&1 < /dev/null &
echo $! > "$out/pid"
for _ in $(seq 100); do
    listening && exit 0
    kill -0 "$(cat "$out/pid")" 2>/dev/null || break
    sleep 0.2
done
echo "tone service stand-in did not start; see $out/log" >&2
exit 1

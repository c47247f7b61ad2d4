#!/usr/bin/env python3
"""Points the app's hosts at the stand-in server (run by Maven in generate-sources, from the project's root).

1. target/hosts: every host named in an http(s) URL under src/main/java, stubs/java and the server's seed files
   (stubs/server/*.json: hosts the server hands to the app, e.g. the OSS endpoint) -> 127.0.0.1, plus
   localhost and this machine's name (the JVM reads it through -Djdk.net.hosts.file).
2. When that list changes: target/stub-server.p12, a self-signed certificate whose SAN lists every host (the
   stand-in server's key store), and target/stub-trust.p12 holding that certificate (the client JVM's trust
   store). Both are PKCS12 with the password below.
"""
import glob, os, re, socket, subprocess

T = 'target'
PASSWORD = 'stubpass'


def main():
    hosts = set()
    for f in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/java/**/*.java', recursive=True) \
            + glob.glob('stubs/server/*.json'):
        hosts.update(re.findall(r'https?://([A-Za-z0-9.-]+)', open(f, encoding='utf-8', errors='replace').read()))
    hosts = sorted(hosts | {'localhost', socket.gethostname()})
    text = ''.join(f'127.0.0.1 {h}\n' for h in hosts)
    os.makedirs(T, exist_ok=True)
    if os.path.exists(f'{T}/hosts') and open(f'{T}/hosts').read() == text and os.path.exists(f'{T}/stub-trust.p12'):
        return
    for f in [f'{T}/stub-server.p12', f'{T}/stub-trust.p12', f'{T}/stub-server.cer']:
        if os.path.exists(f):
            os.remove(f)
    keytool = ['keytool', '-storetype', 'PKCS12', '-storepass', PASSWORD]
    san = 'SAN=' + ','.join(['ip:127.0.0.1'] + [f'dns:{h}' for h in hosts])
    subprocess.run(keytool + ['-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-keysize', '2048', '-validity',
                              '3650', '-dname', 'CN=stub-server', '-ext', san, '-keystore', f'{T}/stub-server.p12'],
                   check=True)
    subprocess.run(keytool + ['-exportcert', '-alias', 'stub', '-keystore', f'{T}/stub-server.p12',
                              '-file', f'{T}/stub-server.cer'], check=True)
    subprocess.run(keytool + ['-importcert', '-noprompt', '-alias', 'stub', '-keystore', f'{T}/stub-trust.p12',
                              '-file', f'{T}/stub-server.cer'], check=True)
    with open(f'{T}/hosts', 'w') as f:
        f.write(text)


if __name__ == '__main__':
    main()

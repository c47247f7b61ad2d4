#!/usr/bin/env python3
"""Resource pipeline of the build (run by Maven in generate-sources, from the project's root).

1. Unpacks the AARs and the pull-to-refresh apklib that Maven copied into target/aar/{main,test}:
   their classes go into target/classes (test-only ones into target/test-classes), their res/ to aapt.
2. Runs Debian's aapt twice: once to list every resource, once with res/values/public.xml pins that
   give each resource named in the first commit's R.java files exactly the id written there.
3. Checks that every given id is where those R.java files say, and fails the build otherwise.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = 'src/main/AndroidManifest.xml'
GIVEN_R = ['commonlibrary', 'loginlibrary', 'mymeterlibrary', 'searchhouselibrary']
OWN_R = ['com.belrelix.locklibrary']


def unpack(kind, classes):
    res, packages = [], []
    for aar in sorted(glob.glob(f'{T}/aar/{kind}/**/*.aar', recursive=True)):
        name = os.path.basename(aar)[:-4]
        out = f'{T}/aar-x/{name}'
        if kind == 'test' and os.path.exists(out):
            continue
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [f'{out}/classes.jar'] + glob.glob(f'{out}/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        if os.path.isdir(f'{out}/res') and os.listdir(f'{out}/res'):
            res.append(f'{out}/res')
            packages.append(re.search(r'package="([^"]+)"', open(f'{out}/AndroidManifest.xml').read()).group(1))
    for apklib in glob.glob(f'{T}/aar/{kind}/**/*.apklib', recursive=True):
        out = f'{T}/pulltorefresh'
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(apklib) as z:
            z.extractall(out)
        res.append(f'{out}/res')
        packages.append(re.search(r'package="([^"]+)"', open(f'{out}/AndroidManifest.xml').read()).group(1))
    return res, packages


def given_ids():
    ids = {}
    for lib in GIVEN_R:
        cls = None
        for line in open(f'src/main/java/com/belrelix/{lib}/R.java'):
            m = re.search(r'static final class (\w+)', line)
            if m:
                cls = m.group(1)
            m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
            if m and cls != 'styleable':
                ids[(cls, m.group(1))] = int(m.group(2), 0)
    return ids


def aapt(res, packages, gen, extra=()):
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', MANIFEST, '-I', FRAMEWORK, '--auto-add-overlay',
           '--extra-packages', ':'.join(packages), '--output-text-symbols', gen, '-F', f'{T}/resources.ap_',
           '-A', 'src/main/assets']
    for d in list(extra) + res:
        cmd += ['-S', d]
    subprocess.run(cmd, check=True)
    found = {}
    for line in open(f'{gen}/R.txt'):
        kind, typ, name, value = line.split(' ', 3)
        if kind == 'int' and typ != 'styleable':
            found[(typ, name)] = int(value, 0)
    return found


def main():
    os.makedirs(f'{T}/classes', exist_ok=True)
    os.makedirs(f'{T}/test-classes', exist_ok=True)
    res, packages = unpack('main', f'{T}/classes')
    unpack('test', f'{T}/test-classes')
    res = ['src/main/res'] + res
    packages = OWN_R + packages
    given = given_ids()
    names = aapt(res, packages, f'{T}/aapt-pass1')

    type_ids = {t: (v >> 16) & 0xff for (t, _), v in given.items()}
    used = set(type_ids.values())
    top = {}
    for (t, _), v in given.items():
        top[t] = max(top.get(t, -1), v & 0xffff)
    styles = {}
    for xml in [f for d in res for f in glob.glob(f'{d}/values*/*.xml')]:
        for s in re.findall(r'<style\s+name="([^"]+)"', open(xml, encoding='utf-8').read()):
            styles[s.replace('.', '_')] = s
    pins = []
    for (t, n) in sorted(names):
        if (t, n) in given:
            v = given[(t, n)]
        else:
            if t not in type_ids:
                type_ids[t] = min(set(range(1, 256)) - used)
                used.add(type_ids[t])
            top[t] = top.get(t, -1) + 1
            v = 0x7f000000 | (type_ids[t] << 16) | top[t]
        if t == 'id':
            pins.append(f'  <item type="id" name="{n}"/>')
        pins.append(f'  <public type="{t}" name="{styles.get(n, n) if t == "style" else n}" id="0x{v:08x}"/>')
    os.makedirs(f'{T}/pins/values', exist_ok=True)
    with open(f'{T}/pins/values/public.xml', 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(pins) + '\n</resources>\n')

    shutil.rmtree(f'{T}/generated-sources/r', ignore_errors=True)
    final = aapt(res, packages, f'{T}/generated-sources/r', [f'{T}/pins'])
    wrong = [f'{t}.{n}: 0x{v:08x} given, 0x{final[(t, n)]:08x} built' for (t, n), v in given.items()
             if (t, n) in final and final[(t, n)] != v]
    if wrong:
        sys.exit('resource ids out of place:\n' + '\n'.join(wrong))
    os.remove(f'{T}/generated-sources/r/R.txt')


if __name__ == '__main__':
    main()

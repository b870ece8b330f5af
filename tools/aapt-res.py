#!/usr/bin/env python3
"""Link the app's and the unpacked AARs' resources with Debian's aapt (aapt1, framework API 29).

AAR resources are written for aapt2 and newer frameworks; a copy of each is made readable for
aapt1: <id name=".."/> becomes <item type="id" ..>, aapt2-only tags go, and attributes that the
API 29 framework lacks (android:lStar, ...) are dropped. The app's manifest gets the same drop for
aapt only; Robolectric reads the real one. Writes the resource APK and every library's R.java
(the app's own R.java is in src and keeps its ids through res/values/public.xml).
usage: aapt-res.py basedir builddir
"""
import os, re, shutil, subprocess, sys
base, build = sys.argv[1:3]
framework = '/usr/share/android-framework-res/framework-res.apk'
dump = subprocess.run(['aapt', 'dump', 'resources', framework], capture_output=True, text=True).stdout
known = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump))
def unknown(name): return name not in known
def fix(text):
    text = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', text)
    text = re.sub(r'<(macro|overlayable|staging-public-group|staging-public-group-final)\b.*?</\1>', '', text, flags=re.S)
    text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>', lambda m: '' if unknown(m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s(?:android:)(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    return text
work = os.path.join(build, 'aapt')
shutil.rmtree(work, ignore_errors=True)
args, packages = [], []
for part in ('main', 'test'):
    root = os.path.join(build, 'aar-classes', part)
    for lib in sorted(os.listdir(root)) if os.path.isdir(root) else []:
        res = os.path.join(root, lib, 'res')
        manifest = os.path.join(root, lib, 'AndroidManifest.xml')
        if not os.path.isdir(res) or not os.path.exists(manifest): continue
        out = os.path.join(work, lib)
        for d, _, files in os.walk(res):
            for f in files:
                src = os.path.join(d, f)
                dst = os.path.join(out, os.path.relpath(src, res))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if f.endswith('.xml'):
                    open(dst, 'w', encoding='utf-8').write(fix(open(src, encoding='utf-8').read()))
                else:
                    shutil.copyfile(src, dst)
        if os.path.isdir(out):
            args += ['-S', out]
            packages.append(re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1))
os.makedirs(work, exist_ok=True)
manifest = os.path.join(work, 'AndroidManifest.xml')
open(manifest, 'w', encoding='utf-8').write(fix(open(os.path.join(base, 'src/main/AndroidManifest.xml'), encoding='utf-8').read()))
gen = os.path.join(build, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework, '-J', gen,
       '-F', os.path.join(build, 'resources.ap_'), '-S', os.path.join(base, 'src/main/res')] + args
if packages: cmd += ['--extra-packages', ':'.join(dict.fromkeys(packages))]
r = subprocess.run(cmd, capture_output=True, text=True)
errors = [l for l in r.stderr.splitlines() if 'nothing matches overlay' not in l and l.strip()]
if r.returncode != 0:
    sys.exit('\n'.join(errors) or 'aapt failed')
os.remove(os.path.join(gen, 'me', 'solnero', 'mobile', 'R.java'))

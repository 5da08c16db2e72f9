#!/usr/bin/env python3
"""Copies src/main/res to target/res and pins every resource it defines to its value in the given
R.java (values/public.xml), declaring layout-made ids in values/ids.xml, so aapt keeps the numbers
the compiled code holds."""
import os
import re
import shutil
import sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, "src/main/res")
out = os.path.join(root, "target/res")
r_java = os.path.join(root, "src/main/java/com/pelmevo/yiqidu/R.java")

ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
made_ids = set()
for folder in sorted(os.listdir(src)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(src, folder))):
        text = open(os.path.join(src, folder, name), encoding="utf-8", errors="ignore").read()
        if kind == "values":
            for tag, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|bool|integer|attr|declare-styleable)\s[^>]*?name="([\w.]+)"', text):
                if tag != "declare-styleable":
                    t = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                    defined.add((t, res))
            for res in re.findall(r'<item[^>]*type="id"[^>]*name="(\w+)"|<item[^>]*name="(\w+)"[^>]*type="id"', text):
                defined.add(("id", res[0] or res[1]))
        else:
            defined.add((kind, name.split(".")[0]))
        made_ids.update(re.findall(r'@\+id/(\w+)', text))

def key(r):
    return (r[0], r[1].replace(".", "_"))


missing = sorted(r for r in defined | {("id", i) for i in made_ids} if key(r) not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % r for r in missing))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
os.makedirs(os.path.join(out, "values"), exist_ok=True)
declared = {n for t, n in defined if t == "id"}
with open(os.path.join(out, "values/ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(made_ids - declared):
        f.write('  <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
with open(os.path.join(out, "values/public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(defined | {("id", i) for i in made_ids}):
        f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[key((kind, name))]))
    f.write("</resources>\n")

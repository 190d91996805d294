#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml):
#  1. links the source folders the build compiles into target/compiled-src;
#  2. unpacks each AAR that Maven copied to target/aar: its classes go to target/classes,
#     its res/ is kept (mended for Debian's aapt, which is Android 10's) for linking;
#  3. runs aapt over the app's manifest and resources and every AAR's resources, making the
#     R classes (target/generated-sources/r) and target/resources.ap_ for Robolectric.
# Arguments: the compiled folders under src/main/java (colon-separated, "." for all) and the
# extra packages that get an R class.
set -euo pipefail
dirs="$1"; extra="$2"
t=target

rm -rf "$t/compiled-src"; mkdir -p "$t/compiled-src"
IFS=: read -ra list <<< "$dirs"
# An entry "!folder" leaves that folder out of a listed folder above it (e.g. app:!app/dvb).
excl=()
for d in "${list[@]}"; do [[ "$d" == !* ]] && excl+=("${d#!}"); done
link() {
  local d="$1" e inner=0
  for e in "${excl[@]}"; do
    [ "$e" = "$d" ] && return 0
    [[ "$e" == "$d"/* ]] && inner=1
  done
  if [ $inner = 1 ]; then
    mkdir -p "$t/compiled-src/$d"
    for c in "$PWD/src/main/java/$d"/*; do link "$d/$(basename "$c")"; done
  else
    mkdir -p "$t/compiled-src/$(dirname "$d")"
    ln -sfn "$PWD/src/main/java/$d" "$t/compiled-src/$d"
  fi
}
for d in "${list[@]}"; do
  if [ "$d" = "." ]; then
    rm -rf "$t/compiled-src"; ln -s "$PWD/src/main/java" "$t/compiled-src"; break
  fi
  [[ "$d" == !* ]] || link "$d"
done

mkdir -p "$t/classes" "$t/aars"
res_args=()
pkgs="$extra"
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out="$t/aars/$name"
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*'
      # Kotlin finds a library's top-level functions (e.g. viewModelScope) through its .kotlin_module.
      unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true
    done
    if [ -d "$out/res" ]; then
      find "$out/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i \
        -e 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' \
        -e '/<attr name="android:lStar"/d' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<dimen name="\([^"]*\)">[0-9.]*%</dimen>|<dimen name="\1">0dp</dimen>|g'
      # Resources for API 30 and later name framework values that Android 10's aapt lacks.
      find "$out/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
      # aapt 29 wants an id declared (@+id) where a layout names it before defining it.
      find "$out/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's|"@id/|"@+id/|g'
      # aapt 29 knows no <macro>: each @macro/x reference gets the macro's value instead.
      python3 - "$out/res" <<'PY'
import os, re, sys
root = sys.argv[1]; macros = {}; files = []
for d, _, names in os.walk(root):
    files += [os.path.join(d, n) for n in names if n.endswith('.xml')]
for f in files:
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[m.group(1)] = m.group(2)
if macros:
    for f in files:
        t = open(f, encoding='utf-8').read()
        u = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        u = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), u)
        if u != t: open(f, 'w', encoding='utf-8').write(u)
PY
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

# androidx.core reads R.styleable.ColorStateListItem_android_lStar (an API 31 attribute that
# Android 10's aapt cannot link, so its line was dropped above): put the framework's id for it
# (0x01010647) back into that styleable of every generated R, keeping the array sorted.
python3 - "$t/generated-sources/r" <<'PY'
import os, re, sys
LSTAR = 0x01010647
for d, _, names in os.walk(sys.argv[1]):
    if 'R.java' not in names: continue
    p = os.path.join(d, 'R.java'); s = open(p, encoding='utf-8').read()
    m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', s)
    if not m or 'ColorStateListItem_android_lStar' in s: continue
    ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
    pos = sum(1 for i in ids if i < LSTAR)
    new_ids = ids[:pos] + [LSTAR] + ids[pos:]
    s = s[:m.start(1)] + '\n            ' + ', '.join('0x%08x' % i for i in new_ids) + '\n        ' + s[m.end(1):]
    s = re.sub(r'public static final int ColorStateListItem_(\w+) = (\d+);',
               lambda k: 'public static final int ColorStateListItem_%s = %d;' % (k.group(1), int(k.group(2)) + (1 if int(k.group(2)) >= pos else 0)), s)
    s = s.replace('public static final int[] ColorStateListItem = {',
                  'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int[] ColorStateListItem = {' % pos, 1)
    open(p, 'w', encoding='utf-8').write(s)
PY

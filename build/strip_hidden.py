#!/usr/bin/env python3
"""Writes a copy of one class of android-all without the given hidden methods, for javac only.

android-all holds the platform's hidden methods, which the public SDK the app was written against
does not. View's hidden `void onActivityResult(int, int, Intent)` clashes with the app's views that
declare `boolean onActivityResult(int, int, Intent)`. Robolectric loads the real class at run time.
Usage: strip_hidden.py ANDROID_ALL_JAR CLASS OUTDIR NAME:DESCRIPTOR...
"""
import os, struct, sys, zipfile

def strip(data, drop):
    pos = 10
    count = struct.unpack('>H', data[8:10])[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf8[i] = data[pos + 3:pos + 3 + n].decode('utf-8', 'replace')
            pos += 3 + n
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError('constant tag %d' % tag)
        i += 1
    pos += 6
    n = struct.unpack('>H', data[pos:pos + 2])[0]
    pos += 2 + 2 * n

    def members(pos):
        n = struct.unpack('>H', data[pos:pos + 2])[0]
        pos += 2
        out = []
        for _ in range(n):
            start = pos
            name, desc, attrs = struct.unpack('>HHH', data[pos + 2:pos + 8])
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack('>I', data[pos + 2:pos + 6])[0]
            out.append((utf8[name] + ':' + utf8[desc], data[start:pos]))
        return pos, out

    pos, _ = members(pos)
    mstart = pos
    pos, methods = members(pos)
    kept = [m for m in methods if m[0] not in drop]
    body = struct.pack('>H', len(kept)) + b''.join(m[1] for m in kept)
    return data[:mstart] + body + data[pos:], len(methods) - len(kept)

if __name__ == '__main__':
    jar, cls, outdir, drop = sys.argv[1], sys.argv[2], sys.argv[3], set(sys.argv[4:])
    path = cls.replace('.', '/') + '.class'
    data, removed = strip(zipfile.ZipFile(jar).read(path), drop)
    os.makedirs(os.path.join(outdir, os.path.dirname(path)), exist_ok=True)
    with open(os.path.join(outdir, path), 'wb') as f:
        f.write(data)
    print('%s: %d hidden method(s) left out for javac' % (cls, removed))

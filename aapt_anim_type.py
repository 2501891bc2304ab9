#!/usr/bin/env python3
"""Gives the anim resources the type id that the committed R.java holds (0x7f01).

Debian's aapt keeps type id 1 for attr and refuses a public.xml that pins anim there, so it is
run without anim lines and puts anim at the next id. This swaps the type ids of attr (which has
no resources here) and anim in the package's resources.arsc, inside the packed resources file.
Usage: aapt_anim_type.py target/resources.ap_
"""
import struct
import sys
import zipfile

RES_STRING_POOL, RES_TABLE_PACKAGE, RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC = 0x0001, 0x0200, 0x0201, 0x0202


def strings(arsc, pool):
    """The pool's strings with the places of their offsets."""
    count, flags, start = struct.unpack_from("<IxxxxII", arsc, pool + 8)
    out = []
    for i in range(count):
        place = pool + 28 + 4 * i
        at = pool + start + struct.unpack_from("<I", arsc, place)[0]
        if flags & 0x100:  # UTF-8: char count, byte count, bytes
            at += 2 if arsc[at] & 0x80 else 1
            n = arsc[at] & 0x7f
            at += 2 if arsc[at] & 0x80 else 1
            out.append((arsc[at:at + n].decode("utf-8"), place))
        else:
            n = struct.unpack_from("<H", arsc, at)[0]
            out.append((arsc[at + 2:at + 2 + 2 * n].decode("utf-16-le"), place))
    return out


def fix(arsc):
    arsc = bytearray(arsc)
    pkg = struct.unpack_from("<H", arsc, 2)[0]  # past the table header
    while struct.unpack_from("<H", arsc, pkg)[0] != RES_TABLE_PACKAGE:
        pkg += struct.unpack_from("<I", arsc, pkg + 4)[0]
    header, size = struct.unpack_from("<HI", arsc, pkg + 2)
    type_strings = pkg + struct.unpack_from("<I", arsc, pkg + 268)[0]
    names = strings(arsc, type_strings)
    ids = {name: i + 1 for i, (name, _) in enumerate(names)}
    if ids.get("anim", 1) == 1:
        return bytes(arsc)
    a, b = ids["attr"], ids["anim"]
    pa, pb = names[a - 1][1], names[b - 1][1]
    arsc[pa:pa + 4], arsc[pb:pb + 4] = arsc[pb:pb + 4], arsc[pa:pa + 4]
    chunk = pkg + header
    while chunk < pkg + size:
        kind, chunk_size = struct.unpack_from("<H", arsc, chunk)[0], struct.unpack_from("<I", arsc, chunk + 4)[0]
        if kind in (RES_TABLE_TYPE, RES_TABLE_TYPE_SPEC) and arsc[chunk + 8] in (a, b):
            arsc[chunk + 8] = a + b - arsc[chunk + 8]
        chunk += chunk_size
    return bytes(arsc)


def main(path):
    with zipfile.ZipFile(path) as z:
        entries = [(info, z.read(info.filename)) for info in z.infolist()]
    with zipfile.ZipFile(path, "w") as z:
        for info, data in entries:
            if info.filename == "resources.arsc":
                data = fix(data)
            z.writestr(info, data)


if __name__ == "__main__":
    main(sys.argv[1])

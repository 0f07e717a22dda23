#!/usr/bin/env python3
"""Writes the plain map tiles: src/main/assets/map.mbtiles (the trails' bundled map, zoom 10-12)
and stubs/server/data/tiles/app.map.png (the tile the stand-in tile host serves).
Run from the project root: python3 stubs/server/maptiles.py"""
import math, os, sqlite3, struct, zlib

WEST, SOUTH, EAST, NORTH = 6.84, 45.90, 6.94, 45.96  # as in data/tiles/app.map.json
COLOR = (0xE8, 0xE4, 0xD8)


def png(size):
    """A one-colour PNG (palette, 1 bit per pixel)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(size // 8) for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 1, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes(COLOR)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def tile(lng, lat, z):
    n = 1 << z
    r = math.radians(lat)
    return int((lng + 180) / 360 * n), int((1 - math.log(math.tan(r) + 1 / math.cos(r)) / math.pi) / 2 * n)


path = "src/main/assets/map.mbtiles"
if os.path.exists(path):
    os.remove(path)
db = sqlite3.connect(path)
db.execute("PRAGMA page_size = 512")
db.execute("CREATE TABLE metadata (name TEXT, value TEXT)")
db.execute("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
db.executemany("INSERT INTO metadata VALUES (?, ?)", [
    ("name", "Trails"), ("format", "png"), ("bounds", "%s,%s,%s,%s" % (WEST, SOUTH, EAST, NORTH)),
    ("center", "%.2f,%.2f,12" % ((WEST + EAST) / 2, (SOUTH + NORTH) / 2)), ("minzoom", "10"), ("maxzoom", "12")])
data = png(256)
for z in range(10, 13):
    (x0, y0), (x1, y1) = tile(WEST, NORTH, z), tile(EAST, SOUTH, z)
    for x in range(x0, x1 + 1):
        for y in range(y0, y1 + 1):  # MBTiles rows count from the south
            db.execute("INSERT INTO tiles VALUES (?, ?, ?, ?)", (z, x, (1 << z) - 1 - y, data))
db.commit()
db.execute("VACUUM")
db.close()
with open("stubs/server/data/tiles/app.map.png", "wb") as f:
    f.write(png(512))

#!/usr/bin/env python3
"""Small working stand-in for the manga HTTP API used by the app's tests and start command.

Usage: python3 server.py [datafile]
Serves 7 sites (0 en, 1 es, 2 pt, 3 ru, 4 de, 5 it, 6 video) on 127.0.0.1, port 8700+site. Every answer is computed from the data file (default: data.json beside
this script). Set STUB_API_LOG=1 to see request logs.
"""
import hashlib
import json
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

PAGE_SIZE = 8
VIDEO_SITE = "6"
LIST_ORDERS = {
    "_top": lambda m: (-m["click"], m["name"]),
    "_hlst": lambda m: (-len(m["chapters"]), -m["click"], m["name"]),
    "_lst": lambda m: (-m["lastupdate"], m["name"]),
    "_grs": lambda m: (m["name"].lower(), m["name"]),
    "_sup": lambda m: (m["lastupdate"], m["name"]),
}


def make_png(seed, width=60, height=80):
    """Solid colour derived from seed, with a darker horizontal band."""
    h = hashlib.md5(seed.encode()).digest()
    colour = bytes(64 + b % 192 for b in h[:3])
    dark = bytes(c // 2 for c in colour)
    band = range(height // 3, height // 3 + height // 8)
    raw = b"".join(b"\x00" + (dark if y in band else colour) * width for y in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    ihdr = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_video(seed):
    """Some bytes derived from seed, starting with an mp4-like ftyp box."""
    body = b"".join(hashlib.sha256(("%s#%d" % (seed, i)).encode()).digest() for i in range(32))
    return struct.pack(">I", 24) + b"ftypisom" + b"\x00\x00\x02\x00isommp41" + body


class Handler(BaseHTTPRequestHandler):
    data = None     # set on the per-site subclass
    site = "0"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_API_LOG"):
            sys.stderr.write("[site %s] %s\n" % (self.site, fmt % args))

    # ---- helpers -------------------------------------------------------
    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, status=200):
        body = json.dumps(obj).encode()
        self.send(status, "application/json", body)

    def ok(self, **fields):
        self.send_json(dict(code=0, msg="ok", **fields))

    def fail(self, msg, status=200):
        self.send_json({"code": 1, "msg": msg}, status)

    def base_url(self):
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        return "http://" + host

    def mangas(self):
        return self.data["sites"].get(self.site, [])

    def find(self, name):
        return next((m for m in self.mangas() if m["name"] == name), None)

    @staticmethod
    def find_chapter(manga, label):
        for c in manga["chapters"]:
            if label == c["chapter"]:
                return c
        return None

    def manga_json(self, m):
        video = self.site == VIDEO_SITE
        return {
            "name": m["name"],
            "detail": m["detail"],
            "photo": "%s/_img/cover/%s.png" % (self.base_url(), quote(m["name"])),
            "total": len(m["chapters"]),
            "lastupdate": m["lastupdate"],
            "episode_max" if video else "chapter_max": max((c["chapter_num"] for c in m["chapters"]), default=0),
            "click": m["click"],
        }

    # ---- routing -------------------------------------------------------
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        parts = [unquote(p) for p in url.path.split("/") if p]
        cgi, args = (parts[0], parts[1:]) if parts else ("", [])
        try:
            if cgi in LIST_ORDERS or cgi == "_search":
                return self.list_cgi(cgi, query) if not args else self.fail("unknown")
            if cgi == "_genres" and not args:
                return self.genres()
            if cgi == "_upgrade" and not args:
                return self.ok(version=self.data.get("version", 1))
            if cgi == "_info" and len(args) == 1:
                return self.info(args[0])
            if cgi == "_c" and len(args) == 2 and self.site != VIDEO_SITE:
                return self.media_list(args, "pages", "_img/page", "png")
            if cgi == "_e" and len(args) == 2 and self.site == VIDEO_SITE:
                return self.media_list(args, "videos", "_video", "mp4")
            if cgi == "_img":
                return self.image(args)
            if cgi == "_video" and self.site == VIDEO_SITE:
                return self.video(args)
            self.fail("unknown", 404)
        except (BrokenPipeError, ConnectionResetError):
            pass

    # ---- endpoints -----------------------------------------------------
    def list_cgi(self, cgi, query):
        keyword = (query.get("keyword") or [""])[0].strip().lower()
        try:
            page = max(1, int((query.get("page") or ["1"])[0]))
        except ValueError:
            page = 1
        if cgi == "_search":
            found = [m for m in self.mangas() if keyword and keyword in m["name"].lower()]
            found.sort(key=LIST_ORDERS["_grs"])
        else:
            found = [m for m in self.mangas()
                     if not keyword or keyword in (g.lower() for g in m["genres"])]
            found.sort(key=LIST_ORDERS[cgi])
        chunk = found[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]
        self.ok(mangainfos=[self.manga_json(m) for m in chunk])

    def genres(self):
        counts = {}
        for m in self.mangas():
            for g in set(m["genres"]):
                counts[g] = counts.get(g, 0) + 1
        self.ok(genresinfos=[{"genres": g, "total": counts[g]} for g in sorted(counts)])

    def info(self, name):
        m = self.find(name)
        if m is None:
            return self.fail("not found")
        info = self.manga_json(m)
        chapters = sorted(m["chapters"], key=lambda c: -c["chapter_num"])
        if self.site == VIDEO_SITE:
            info["episodeinfos"] = [{"name": m["name"], "episode": c["chapter"],
                                     "episode_num": c["chapter_num"], "click": c["click"]}
                                    for c in chapters]
        else:
            info["chapterinfos"] = [{"name": m["name"], "chapter": c["chapter"],
                                     "chapter_num": c["chapter_num"], "total": c["pages"],
                                     "click": c["click"]} for c in chapters]
        self.ok(mangainfo=info)

    def media_list(self, args, key, prefix, ext):
        m = self.find(args[0])
        c = m and self.find_chapter(m, args[1])
        if not c:
            return self.fail("not found")
        base = "%s/%s/%s/%s/" % (self.base_url(), prefix, quote(m["name"]), quote(c["chapter"]))
        self.ok(**{key: ["%s%d.%s" % (base, i, ext) for i in range(1, c["pages"] + 1)]})

    def part_exists(self, name, label, file, ext):
        m = self.find(name)
        c = m and self.find_chapter(m, label)
        stem = file[:-len(ext)] if file.endswith(ext) else ""
        return bool(c) and stem.isdigit() and 1 <= int(stem) <= c["pages"]

    def image(self, args):
        if len(args) == 2 and args[0] == "cover" and args[1].endswith(".png"):
            exists = self.find(args[1][:-4]) is not None
        elif len(args) == 4 and args[0] == "page":
            exists = self.part_exists(args[1], args[2], args[3], ".png")
        else:
            exists = False
        if not exists:
            return self.fail("not found", 404)
        self.send(200, "image/png", make_png("%s/%s" % (self.site, "/".join(args))))

    def video(self, args):
        if len(args) != 3 or not self.part_exists(args[0], args[1], args[2], ".mp4"):
            return self.fail("not found", 404)
        self.send(200, "video/mp4", make_video("%s/%s" % (self.site, "/".join(args))))


def main(argv):
    port_base = 8700
    datafile = argv[0] if argv else os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
    with open(datafile, encoding="utf-8") as f:
        data = json.load(f)

    servers = []
    for site in range(7):
        handler = type("Site%dHandler" % site, (Handler,), {"data": data, "site": str(site)})
        srv = ThreadingHTTPServer(("127.0.0.1", port_base + site), handler)
        srv.daemon_threads = True
        servers.append(srv)
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    print("stub manga API listening on 127.0.0.1:%d-%d (data: %s)"
          % (port_base, port_base + 6, datafile), flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
    finally:
        for srv in servers:
            srv.shutdown()


if __name__ == "__main__":
    main(sys.argv[1:])

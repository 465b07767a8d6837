#!/usr/bin/env python3
"""Stand-in for the portal's servers (news, product catalogue, merchants, feedback) and the weibo
sign-in services, for running the app under Robolectric on this machine.

stubs/hosts points every server name at 127.0.0.1; this one server answers them all on port 80,
by Host header and path, through the modules named in MODULES (each has HOSTS and handle(req)).
Any picture path (.jpg .jpeg .png .gif) on any host gets a small plain PNG.
Usage: python3 stubs/server.py [port]
"""
import hashlib
import http.server
import importlib
import os
import struct
import sys
import urllib.parse
import zlib

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
MODULES = [importlib.import_module(m) for m in ('news', 'feedback', 'product', 'merchant', 'weibo')
           if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), m + '.py'))]
PICTURE = ('.jpg', '.jpeg', '.png', '.gif')


def png(seed, w=80, h=60):
    """A solid PNG whose colour comes from seed, so that different pictures differ."""
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    raw = b''.join(b'\0' + rgb * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Request:
    def __init__(self, method, host, path, query, body):
        self.method, self.host, self.path, self.query, self.body = method, host, path, query, body


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def answer(self, method):
        url = urllib.parse.urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        req = Request(method, (self.headers.get('Host') or '').split(':')[0].lower(), url.path, url.query, body)
        result = None
        for m in MODULES:
            if req.host in m.HOSTS:
                result = m.handle(req)
                if result:
                    break
        if result is None and req.path.lower().endswith(PICTURE):
            result = 200, png(req.host + req.path), 'image/png'
        status, data, ctype = result or (404, b'not found', 'text/plain')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer('GET')

    def do_POST(self):
        self.answer('POST')

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    http.server.ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()

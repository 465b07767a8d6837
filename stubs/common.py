"""Helpers shared by the stand-in's modules (stubs/server.py loads them)."""
import json
import os
import urllib.parse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def query(req, charset='utf-8'):
    """The query string (and a form body) as a dict of single values, decoded with charset."""
    q = urllib.parse.parse_qs(req.query, keep_blank_values=True, encoding=charset)
    if req.body:
        q.update(urllib.parse.parse_qs(req.body.decode('ascii', 'replace'), keep_blank_values=True, encoding=charset))
    return {k: v[0] for k, v in q.items()}


def json_reply(obj, charset='utf-8'):
    return 200, json.dumps(obj, ensure_ascii=False).encode(charset, 'replace'), 'application/json; charset=' + charset


def text_reply(text, charset='utf-8', ctype='text/html'):
    return 200, text.encode(charset, 'replace'), ctype + '; charset=' + charset


def page(items, page_no, page_size):
    """Items of 1-based page page_no; empty past the end."""
    page_no, page_size = max(1, int(page_no or 1)), max(1, int(page_size or 10))
    return items[(page_no - 1) * page_size:page_no * page_size]

"""Stand-in for the portal's feedback service (app.news-portal.example/newsapp/feedback/insert.htm).

FeedbackActivity posts one form field, par, percent-encoded as GBK. Each feedback is decoded and kept,
one line each, in target/stand-in/feedback.txt (relative to the server's cwd, the project root).
"""
import os

from common import query

HOSTS = {'app.news-portal.example'}
STORE = os.path.join('target', 'stand-in', 'feedback.txt')


def handle(req):
    if req.method != 'POST' or req.path != '/newsapp/feedback/insert.htm':
        return None
    par = query(req, 'GBK').get('par', '')
    os.makedirs(os.path.dirname(STORE), exist_ok=True)
    with open(STORE, 'a', encoding='utf-8') as f:
        f.write(par.replace('\r', ' ').replace('\n', ' ') + '\n')
    return 200, b'ok', 'text/plain; charset=utf-8'

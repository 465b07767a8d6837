"""Stand-in for the two weibo sign-in services (新浪微博 and 腾讯微博) that ShareContentActivity and
ShareActivity use: request token, authorize page, access token, post. Plain query/form parameters,
no real OAuth signing. Tokens are kept in memory per host; posts are kept in
target/stand-in/weibo-posts.txt.

  GET  /oauth/request_token?oauth_callback=SCHEME://...  -> oauth_token=T&oauth_token_secret=S
  GET  /oauth/authorize?oauth_token=T                    -> page linking SCHEME://...?oauth_token=T&oauth_verifier=V
  GET  /oauth/access_token?oauth_token=T&oauth_verifier=V -> oauth_token=A&oauth_token_secret=S (401 on a wrong pair)
  POST /statuses/update  oauth_token=A&status=TEXT       -> {"id":N,"text":TEXT} (401 on an unknown token)
"""
import html
import itertools
import json
import os
import secrets

from common import query, text_reply, json_reply

HOSTS = {'api.weibo-sina.example', 'open.weibo-tencent.example'}
NAMES = {'api.weibo-sina.example': '新浪微博', 'open.weibo-tencent.example': '腾讯微博'}
POSTS = os.path.join('target', 'stand-in', 'weibo-posts.txt')

request_tokens = {}  # (host, token) -> {'callback', 'verifier'}
access_tokens = set()  # (host, token)
ids = itertools.count(1)


def refused(text):
    return 401, text.encode('utf-8'), 'text/plain; charset=utf-8'


def handle(req):
    q = query(req)
    if req.path == '/oauth/request_token':
        if not q.get('oauth_callback'):
            return 400, b'oauth_callback missing', 'text/plain'
        token = secrets.token_hex(8)
        request_tokens[(req.host, token)] = {'callback': q['oauth_callback'], 'verifier': None}
        return text_reply('oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true'
                          % (token, secrets.token_hex(8)), ctype='text/plain')
    if req.path == '/oauth/authorize':
        grant = request_tokens.get((req.host, q.get('oauth_token')))
        if grant is None:
            return refused('unknown oauth_token')
        grant['verifier'] = grant['verifier'] or secrets.token_hex(4)
        link = '%s?oauth_token=%s&oauth_verifier=%s' % (grant['callback'], q['oauth_token'], grant['verifier'])
        return text_reply('<html><head><meta charset="utf-8"><title>%s授权</title></head><body>'
                          '<p>允许应用分享到你的%s吗？</p><a id="authorize" href="%s">授权</a></body></html>'
                          % (NAMES[req.host], NAMES[req.host], html.escape(link)))
    if req.path == '/oauth/access_token':
        grant = request_tokens.get((req.host, q.get('oauth_token')))
        if grant is None or grant['verifier'] is None or grant['verifier'] != q.get('oauth_verifier'):
            return refused('wrong oauth_token or oauth_verifier')
        del request_tokens[(req.host, q['oauth_token'])]
        token = secrets.token_hex(12)
        access_tokens.add((req.host, token))
        return text_reply('oauth_token=%s&oauth_token_secret=%s' % (token, secrets.token_hex(8)), ctype='text/plain')
    if req.path == '/statuses/update' and req.method == 'POST':
        if (req.host, q.get('oauth_token')) not in access_tokens:
            return refused('wrong oauth_token')
        text = q.get('status', '')
        if not text.strip() or len(text) > 140:
            return 400, b'status empty or over 140 characters', 'text/plain'
        os.makedirs(os.path.dirname(POSTS), exist_ok=True)
        with open(POSTS, 'a', encoding='utf-8') as f:
            f.write(json.dumps({'host': req.host, 'status': text}, ensure_ascii=False) + '\n')
        return json_reply({'id': next(ids), 'text': text})
    return None

"""Stand-in for the news portal www.news-portal.example (all answers in GBK):
- /more/120018_<block>_blockcode<code>_<page>.shtml: a block's article list page by page, newest first
  ({"articles": [...]}, empty past the end; an article without an author is listed without one); block 26997
  is the news, 26998 the reviews;
- /iphoneapp/b_26997_articlelist.html: the headline list, each titleName wrapped in <P></P>;
- /article/<yyyymmdd>/a<id>_<n>.html: page n of an article's HTML.
Thumbnails are plain picture URLs, answered by server.py (a .bmp, which it does not serve, gives a 404).
Data: stubs/data/news.json.
"""
import re

import common

HOSTS = {'www.news-portal.example'}
BASE = 'http://www.news-portal.example'
DATA = common.load('news.json')
ARTICLES = {a['id']: a for a in DATA['articles']}

LIST = re.compile(r'^/more/120018_(\d+)_blockcode(\d+)_(\d+)\.shtml$')
PAGE = re.compile(r'^/article/(\d{8})/a(\d+)_(\d+)\.html$')


def day(a):
    return a['date'][:10].replace('-', '')


def url(a, n=1):
    return '%s/article/%s/a%d_%d.html' % (BASE, day(a), a['id'], n)


def image(a):
    return a.get('image', '%s/pic/%s/a%d.jpg' % (BASE, day(a), a['id']))


def item(a):
    listed = {'articleid': str(a['id']), 'articleimage': image(a), 'publishDate': a['date'],
              'url': url(a), 'totalpage': str(a['pages'])}
    if 'author' in a:
        listed['author'] = a['author']
    return listed


def news_list(block, code, page_no):
    info = DATA['blocks'].get(block)
    if not info or info['code'] != code:
        return None
    items = sorted((a for a in DATA['articles'] if a['block'] == block), key=lambda a: a['date'], reverse=True)
    articles = [dict(item(a), artiledigest=a['digest'], shortTitle=a['title'])
                for a in common.page(items, page_no, info['pageSize'])]
    return common.json_reply({'articles': articles}, 'GBK')


def headlines():
    articles = [dict(item(ARTICLES[i]), titleName='<P>%s</P>' % ARTICLES[i]['title']) for i in DATA['headlines']]
    return common.json_reply({'articles': articles}, 'GBK')


def article_page(date, aid, n):
    a = ARTICLES.get(int(aid))
    if not a or day(a) != date or not 1 <= int(n) <= a['pages']:
        return None
    text = a['digest'] if int(n) == 1 else '%s（续%s）' % (a['title'], n)
    html = ('<html><head><meta http-equiv="Content-Type" content="text/html; charset=gbk"></head><body>\n'
            '<p>%s</p>\n<p>第%s页，共%d页</p>\n</body></html>\n' % (text, n, a['pages']))
    return common.text_reply(html, 'GBK')


def handle(req):
    m = LIST.match(req.path)
    if m:
        return news_list(*m.groups())
    if req.path == '/iphoneapp/b_26997_articlelist.html':
        return headlines()
    m = PAGE.match(req.path)
    if m:
        return article_page(*m.groups())
    return None

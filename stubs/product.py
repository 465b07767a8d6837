"""Stand-in for the product catalogue servers (answers in UTF-8 JSON; the keyword and the parameter terms
arrive GBK-encoded):
- ipad.product.catalog.example /common/product/topimage.json: the featured products (cover flow);
  /common/catalog/scatalogitems.json?catalogid=: a category's search options, each value's term
  "name:value;" (the app joins the chosen terms with no separator);
- ipad.product.jalsatix.com /common/search.json?wd=: keyword search over product and category names;
  /common/searchbyparam.json?catalogId=&kw=: a category's products matching every term in kw;
- products.example /common/searchbyparam.json?catalogId=&order=: a category's products, order 2 hot,
  1 newest, 3 cheapest, 4 dearest;
- ipad.product.example /common/product/productinfo.json?id=, /iphone/product/detail.json?productid=
  (parameter groups), /common//img/listall.json?productid= (pictures), /common/product/relate.json?pid=
  (related reviews);
- ipad.catalog.example /common/product/productinfo.json?id=, /common/product/pricepage.json?productid=
  (quotes grouped by region), /common/product/region/pricepage.json?productid=&regionid= (one region).
Lists page with pageNo/pageSize. Pictures are plain picture URLs, answered by server.py.
Data: stubs/data/product.json.
"""
import common

HOSTS = {'ipad.product.catalog.example', 'ipad.product.jalsatix.com', 'products.example',
         'ipad.product.example', 'ipad.catalog.example'}
DATA = common.load('product.json')
PRODUCTS = {p['id']: p for p in DATA['products']}
DEALERS = {d['id']: d for d in DATA['dealers']}
REGIONS = [r[0] for r in DATA['regions']]
REGION_NAMES = dict((r[0], r[1]) for r in DATA['regions'])
PIC = 'http://ipad.product.example/img/%d/%s.jpg'


def number(text, default=0):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def lines(p):
    return [s.replace('<li>', '').replace('</li>', '') for s in p['info'].split('\n')] if p['info'] else []


def price_of(p):
    return float(p['price']) if p['price'] and p['status'] not in (8, 16) else None


def sort(items, order):
    if order == '1':
        return sorted(items, key=lambda p: p['date'], reverse=True)
    if order in ('3', '4'):
        priced = sorted((p for p in items if price_of(p) is not None), key=price_of, reverse=order == '4')
        return priced + [p for p in items if price_of(p) is None]
    return sorted(items, key=lambda p: p['hot'], reverse=True)


def paged(items, q):
    return common.page(items, q.get('pageNo', 1), q.get('pageSize', 10))


def by_param(q, image_key):
    """A category's products; kw holds the chosen terms "name:value;" one after another."""
    items = [p for p in DATA['products'] if p['catalog'] == number(q.get('catalogId'))]
    for term in q.get('kw', '').split(';'):
        if ':' in term:
            name, value = term.split(':', 1)
            items = [p for p in items if p['params'].get(name) == value]
    return {'products': [{'productid': p['id'], 'productname': p['name'], 'status': p['status'],
                          image_key: PIC % (p['id'], 'main'), 'pmaininfo': p['info'],
                          'refprice': p['price'] or '0.0'}
                         for p in paged(sort(items, q.get('order', '2')), q)]}


def search(q):
    word = q.get('wd', '').strip().lower()
    items = [p for p in DATA['products']
             if word and (word in p['name'].lower() or word in DATA['catalogs'].get(str(p['catalog']), ''))]
    return {'products': [{'id': p['id'], 'productNamePk': p['name'], 'status': p['status'],
                          'smallpicUrl': PIC % (p['id'], 'small'),
                          'parameterUrl': '|'.join('&nbsp;' + s for s in lines(p)),
                          'price': p['price'].split('.')[0]}
                         for p in paged(sort(items, '2'), q)]}


def options(catalog):
    result = []
    for name in DATA['options'].get(str(catalog), []):
        values = sorted({p['params'][name] for p in DATA['products']
                         if p['catalog'] == catalog and name in p['params']})
        result.append({'displayname': name, 'parameter': name,
                       'scatalogitem': [{'displayname': v, 'term': '%s:%s;' % (name, v)} for v in values]})
    return {'scatalogList': result}


def detail(p):
    basic = [('品牌', p['params'].get('品牌', '')), ('类别', DATA['catalogs'].get(str(p['catalog']), '')),
             ('上市时间', p['date'][:7])]
    main = [(k, v) for k, v in p['params'].items() if k != '品牌']
    return {'attrs': [{'displayname': title, 'attrs': [{'attributedisplayname': k, 'attributevalue': v} for k, v in group]}
                      for title, group in (('基本参数', basic), ('主要参数', main))]}


def quote(dealer_id, price):
    d = DEALERS[dealer_id]
    return {'companyname': d['name'], 'phone': d['phone'], 'price': price}


def quotes(p, region=None):
    found = [(DEALERS[d]['region'], price, d) for d, price in p['quotes']]
    return sorted((q for q in found if region is None or q[0] == region), key=lambda q: float(q[1]))


def price_page(p, q):
    """All regions: one entry per region that has quotes, cheapest first."""
    groups = [{'name': REGION_NAMES[r], 'productprices': [quote(d, price) for reg, price, d in quotes(p, r)]}
              for r in REGIONS if quotes(p, r)]
    return {'prices': paged(groups, q)}


def pictures(p):
    return {'allimages': [{'id': p['id'] * 100 + n, 'productId': p['id'],
                           'smallImage': PIC % (p['id'], '%d_s' % n), 'cmsImage': PIC % (p['id'], '%d_b' % n)}
                          for n in range(1, p['pictures'] + 1)]}


def relate(p, q):
    items = [a for a in DATA['articles'] if p['id'] in a['products']]
    return {'articles': [{'id': a['id'], 'title': a['title'], 'digest': a['digest'], 'createdTime': a['date'],
                          'url': 'http://www.news-portal.example/evaluate/%d.html' % a['id']}
                         for a in paged(sorted(items, key=lambda a: a['date'], reverse=True), q)]}


def product(p):
    return {'product': {'productname': p['name'], 'refprice': p['price'] or '0.0', 'pmaininfo': p['info'],
                        'status': p['status']}}


def handle(req):
    q = common.query(req, 'gbk')
    host, path = req.host, req.path
    if host == 'ipad.product.catalog.example':
        if path == '/common/product/topimage.json':
            return common.json_reply({'products': [{'productid': p['id'], 'productname': p['name'],
                                                    'image3': PIC % (p['id'], 'top')}
                                                   for p in DATA['products'] if p.get('top')]})
        if path == '/common/catalog/scatalogitems.json':
            return common.json_reply(options(number(q.get('catalogid'))))
        return None
    if host == 'ipad.product.jalsatix.com':
        if path == '/common/search.json':
            return common.json_reply(search(q))
        if path == '/common/searchbyparam.json':
            return common.json_reply(by_param(q, 'image1'))
        return None
    if host == 'products.example':
        if path == '/common/searchbyparam.json':
            return common.json_reply(by_param(q, 'image4'))
        return None
    p = PRODUCTS.get(number(q.get('id') or q.get('productid') or q.get('pid')))
    if host == 'ipad.product.example':
        answers = {'/common/product/productinfo.json': lambda: product(p),
                   '/iphone/product/detail.json': lambda: detail(p),
                   '/common//img/listall.json': lambda: pictures(p),
                   '/common/product/relate.json': lambda: relate(p, q)}
    else:
        answers = {'/common/product/productinfo.json': lambda: product(p),
                   '/common/product/pricepage.json': lambda: price_page(p, q),
                   '/common/product/region/pricepage.json':
                       lambda: {'prices': paged([quote(d, price) for r, price, d in quotes(p, number(q.get('regionid')))], q)}}
    if path not in answers:
        return None
    if p is None:
        return 404, b'no such product', 'text/plain'
    return common.json_reply(answers[path]())

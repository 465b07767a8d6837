"""Stand-in for the merchant servers (merchant lists answer GBK JSON arrays; keywords arrive GBK-encoded):
- manage.catalog.example /android/getCompanyListByOrder.do?smallCatalogId=&regionId=&pageIndex=&orderPolicy=:
  the merchants of a city selling a category; orderPolicy 3 hot, 1 reputation, 2 join time (newest first);
- api.shop-portal.example /android/getHotProductBycompanyId.do?companyId=&pageIndex=: a merchant's products
  (name, price and description of each taken by id from stubs/data/product.json);
- rank-service.example /android/getCompanyRank.do?smallCatalogId=&pageIndex=[&orderPolicy=]: the ranking of a
  category's merchants in every city; 4 activity, none product count, 5 sales, 6 reputation;
- manage.shop-data.example and merchant.portal.example /android/getCompanyListByName.do?companyName=&productName=
  &pageIndex=: merchants whose name holds companyName or whose main products hold productName;
- merchant.portal.example /android/getCompanyByCatalogAndKeyWord.do?brandId=[&productName=]&pageIndex=: the
  merchants of a brand (whose main products hold productName, when given);
- catalog.portal.example /common/catalog/big.json, small.json?fid=, brand.json?fid= (UTF-8): the search's top
  categories, a category's sub-categories, a sub-category's brands, as {"catalogs"|"brands":[{"id","name"}]}.
Pages of 10 (pageIndex from 1), empty past the end. Data: stubs/data/merchant.json.
"""
import common

HOSTS = {'manage.catalog.example', 'api.shop-portal.example', 'rank-service.example', 'manage.shop-data.example',
         'merchant.portal.example', 'catalog.portal.example'}
DATA = common.load('merchant.json')
MERCHANTS = DATA['merchants']
PRODUCTS = {p['id']: p for p in common.load('product.json')['products']}
PAGE_SIZE = 10


def number(text, default=0):
    try:
        return int(text)
    except (TypeError, ValueError):
        return default


def row(m):
    return {'id': m['id'], 'name': m['name'], 'recommed': m['recommed'], 'productNum': len(m['products']),
            'mainproduct': m['mainproduct'], 'phone': m['phone'], 'year': m['year'], 'linkman': m['linkman'],
            'address': m['address'], 'level': str(m['level']), 'mainPage': 'http://merchant.portal.example/shop/%d.html' % m['id']}


def merchants(q, found, key=None):
    found = sorted(found, key=key) if key else found
    return common.json_reply([row(m) for m in common.page(found, q.get('pageIndex'), PAGE_SIZE)], 'gbk')


def products(q):
    m = next((m for m in MERCHANTS if m['id'] == number(q.get('companyId'))), None)
    items = [PRODUCTS[i] for i in (m['products'] if m else []) if i in PRODUCTS]
    return common.json_reply([{'id': str(p['id']), 'name': p['name'], 'price': p['price'],
                               'image': 'http://api.shop-portal.example/img/product/%d.jpg' % p['id'],
                               'maininfo': p['info']} for p in common.page(items, q.get('pageIndex'), PAGE_SIZE)], 'gbk')


def by_name(q):
    company, product = q.get('companyName', '').strip(), q.get('productName', '').strip()
    return merchants(q, [m for m in MERCHANTS if not (company or product) or (company and company in m['name'])
                         or (product and product in m['mainproduct'])])


def options(name, pairs):
    return common.json_reply({name: [{'id': str(i), 'name': n} for i, n in pairs]})


def handle(req):
    q = common.query(req, 'gbk')
    catalog, path = number(q.get('smallCatalogId')), req.path
    if req.host == 'manage.catalog.example' and path == '/android/getCompanyListByOrder.do':
        keys = {1: lambda m: -m['level'], 2: lambda m: number(m['year']), 3: lambda m: -m['hot']}
        return merchants(q, [m for m in MERCHANTS if catalog in m['catalogs'] and m['region'] == number(q.get('regionId'))],
                         keys.get(number(q.get('orderPolicy'), 3), keys[3]))
    if req.host == 'api.shop-portal.example' and path == '/android/getHotProductBycompanyId.do':
        return products(q)
    if req.host == 'rank-service.example' and path == '/android/getCompanyRank.do':
        keys = {4: lambda m: -m['hot'], 5: lambda m: -m['sales'], 6: lambda m: -m['level']}
        return merchants(q, [m for m in MERCHANTS if catalog in m['catalogs']],
                         keys.get(number(q.get('orderPolicy')), lambda m: -len(m['products'])))
    if req.host in ('manage.shop-data.example', 'merchant.portal.example') and path == '/android/getCompanyListByName.do':
        return by_name(q)
    if req.host == 'merchant.portal.example' and path == '/android/getCompanyByCatalogAndKeyWord.do':
        product = q.get('productName', '').strip()
        return merchants(q, [m for m in MERCHANTS if number(q.get('brandId')) in m['brands']
                             and (not product or product in m['mainproduct'])])
    if req.host == 'catalog.portal.example':
        fid = q.get('fid', '')
        if path == '/common/catalog/big.json':
            return options('catalogs', DATA['big'])
        if path == '/common/catalog/small.json':
            return options('catalogs', DATA['small'].get(fid, []))
        if path == '/common/catalog/brand.json':
            return options('brands', [(b, DATA['brandNames'][str(b)]) for b in DATA['brands'].get(fid, [])])
    return None

/*
 * Shows paged product search results for either a keyword or a category plus advanced parameter,
 * fetching ten rows per request from a JSON service. onCreate builds the list and starts loading
 * page 1, and later pages start when the list comes to rest with the footer on screen. Each
 * LoadProductThread fills its own page list and sends it, with a result code, to the handler on
 * the main thread. The handler appends the rows, advances pageNo and resets flag, so at most one
 * load runs at a time.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductListAdapter;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 高级搜索产品列表
 */
public class ProductAdvancedSearchList extends Activity {
	/**
	 * Already URL-encoded as GBK in onCreate; stays null if the extra is absent or empty, or if
	 * encoding fails.
	 */
	private String advanceParam;
	/**
	 * Read from the "cid" extra, so it is 0 when that extra is absent; only used when there is no
	 * keyword.
	 */
	private int categoryId;
	/**
	 * When set, the keyword service is used and categoryId and advanceParam are ignored.
	 */
	private String keyWord;

	// 滚动加载
	private ListView productListView;
	/**
	 * Shown while a later page loads and removed once no further pages will be requested.
	 */
	private View productListFooterView;
	/**
	 * Index of the last visible row, updated on every scroll; it equals the adapter count when the
	 * footer, which sits after the last product, is on screen.
	 */
	private int lastItem = 0;
	/**
	 * True only when a further page may be requested; cleared before each load starts and by the
	 * end-of-data cases, and set again when a page arrives or a load fails.
	 */
	private boolean flag = true;
	// Next page to load. Page 1 is loaded from onCreate; the handler advances the counter only
	// when a page arrives with rows, so a failed page is asked for again.
	private int pageNo = 1;
	
	//数据绑定适配器
	private ProductListAdapter productListAdapter;
	/**
	 * Rows the adapter shows; only the handler changes it, on the main thread.
	 */
	private ArrayList<Product> productList;
	
	//加载中提示
	private View productAdvanceSearchListLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_advance_search_result);

		// All setup and the first load happen only when the intent carries extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String param = extras.getString("param");
			if (null != param && param.length() > 0) {
				try {
					// Encoded once here, so getProductList appends it to the URL without encoding
					// again.
					advanceParam = URLEncoder.encode(param, "gbk");
				} catch (Exception e) {
					Log.e("TAG", e.getMessage());
				}
			}
			categoryId = extras.getInt("cid");

			String searchText = extras.getString("searchText");
			if (null != searchText && searchText.length() > 0) {
				keyWord = searchText;
			}

			productListView = (ListView) findViewById(R.id.productSerchList);

			productListFooterView = LayoutInflater.from(this).inflate(
					R.layout.list_footer, null);
			// Added as not selectable, so taps on the footer do not reach the item click listener.
			productListView.addFooterView(productListFooterView, null, false);
			productListFooterView.setVisibility(View.GONE);

			productAdvanceSearchListLoading=findViewById(R.id.productAdvanceSearchListLoading);
			productAdvanceSearchListLoading.setVisibility(View.VISIBLE);
			
			productList = new ArrayList<Product>();
			productListAdapter = new ProductListAdapter(this, productList);

			productListView.setAdapter(productListAdapter);

			productListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// With 10 products the footer is position 10, so first visible 3 plus 8
					// visible gives lastItem 10 and page pageNo is requested once scrolling stops;
					// the 100-row limit and flag block further or overlapping requests.
					if (lastItem == productListAdapter.getCount()
							&& productListAdapter.getCount() < 100
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& flag) {
						flag = false;
						productListFooterView.setVisibility(View.VISIBLE);
						new Thread(new LoadProductThread(pageNo)).start();
					}

					// At 100 rows or more the check above can no longer pass, and the footer is
					// taken away.
					if (productListAdapter.getCount() >= 100) {
						productListView.removeFooterView(productListFooterView);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
				}
			});

			productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ProductAdvancedSearchList.this,
							ProductInfoActivity.class);
					Bundle bundle = new Bundle();
					// A position maps straight to productList because the list has no header and
					// the footer cannot be clicked.
					Product productTemp = productList.get(position);
					bundle.putSerializable("product", productTemp);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// 加载数据
			flag = false;
			Thread t = new LoadProductThread(pageNo);
			t.start();
		}
	}

	/**
	 * @Description: 获取产品
	 * 放入pageList；加载失败时返回-1
	 */
	private int getProductList(int pageNo, List<Product> pageList) {
		int num = 0;
		// 通过关键字查询产品
		if (null != keyWord && keyWord.length() > 0) {
			String keyWord1 = "";
			try {
				keyWord1 = URLEncoder.encode(keyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				Log.e("TAG", "" + e.getMessage());
			}
			final String urlPath = "http://ipad.product.jalsatix.com/common/search.json?wd="
					+ keyWord1 + "&pageNo=" + pageNo + "&pageSize=10";
			// The page size of 10 matches the thresholds LoadProductThread uses to decide whether
			// more pages may follow.
			num = getProductByWord(urlPath, pageList);

		} else {
			// 通过更细化的参数查询产品
			StringBuffer buffer = new StringBuffer("?");
			buffer.append("catalogId=" + this.categoryId);

			if (null != advanceParam && advanceParam.length() > 0) {
				buffer.append("&kw=" + advanceParam);
			}

			buffer.append("&pageNo=" + pageNo);
			buffer.append("&pageSize=10");

			final String urlPath = "http://ipad.product.jalsatix.com/common/searchbyparam.json"
					+ buffer.toString();
			
			Log.i("TAG", urlPath);
			
			num = getProductByParam(urlPath, pageList);

		}
		return num;
	}

	/**
	 * 按照高级参数选项查询产品
	 */
	private int getProductByParam(String urlPath, List<Product> pageList) {
		try {
			String resultString = HttpUtil.getStringFromUrl(urlPath, null);

			// A null response is treated as a failed load, the same as a parse error.
			if (resultString == null)
				return -1;

			final JSONObject json = new JSONObject(resultString);
			final JSONArray jsonArray = json.getJSONArray("products");

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// The fields productname, status and productid are required; if one is missing the
				// JSONException ends the whole page with -1.
				String productName = jsonObject.getString("productname");

				int status = jsonObject.getInt("status");

				String image = null;

				try {
					image = jsonObject.getString("image1");
				} catch (JSONException e) {
					Log.i("TAG", "" + e.getMessage());
				}

				String parameterUrl = null;
				try {
					parameterUrl = jsonObject.getString("pmaininfo");
				} catch (JSONException e) {
					Log.i("TAG", "" + e.getMessage());
				}

				String id = jsonObject.getString("productid");

				// The fields image1, pmaininfo and refprice are optional and fall back to an empty
				// image, the no-summary text and "0.0".
				String price = "0.0";
				try {
					price = jsonObject.getString("refprice");
				} catch (Exception e) {
					Log.i("TAG", "" + e.getMessage());
				}

				Product product = new Product();
				// A non-numeric id throws NumberFormatException and the page returns -1; rows
				// already added are then never shown, because the failure case in the handler
				// ignores msg.obj.
				product.setId(Integer.valueOf(id));

				if (null == image) {
					image = "";
				}
				product.setImageUrl(image);
				product.setName(productName);
				product.setStatus(status);

				// Example: "1299.50" is cut to "1299"; the default "0.0" is cut to "0" and then
				// replaced by the no-price text.
				if (8 == status) {
					price = "暂无报价";
				} else if (16 == status) {
					price = "即将上市";
				} else {
					if (price.indexOf(".") > -1) {
						price = price.substring(0, price.indexOf("."));
					}

					if ("0".equals(price)) {
						price = "暂无报价";
					}

				}

				product.setPrice(price);

				if (null != parameterUrl && parameterUrl.length() > 0) {

					// The summary is two lines of li elements; a one-line summary leaves summary 2
					// empty.
					String[] summaryArry = parameterUrl.split("\n");
					String summary1 = summaryArry[0].replace("</li>", "")
							.replace("<li>", "");
					product.setSummary1(summary1);

					String summary2 = (summaryArry.length > 1 ? summaryArry[1] : "").replace("</li>", "")
							.replace("<li>", "");

					product.setSummary2(summary2);

				} else {
					product.setSummary1("暂无简介");
				}

				// This runs on the worker thread, so the product goes into the page's own list;
				// the handler adds the page to the list the adapter reads, on the main thread.
				pageList.add(product);

			}

			// The number of rows in this page, 0 when the products array is empty.
			return jsonArray.length();
		} catch (NumberFormatException e) {
			Log.e("TAG", "ProductAdvancedSearchList--NumberFormatException"
					+ e.getMessage());
		} catch (JSONException e) {
			Log.e("TAG", "ProductAdvancedSearchList--JSONException"
					+ e.getMessage());
		} catch (Exception e) {
			Log.e("TAG", "ProductAdvancedSearchList--Exception"
					+ e.getMessage());
		}

		return -1;
	}

	/**
	 * 按关键字获取产品
	 */
	private int getProductByWord(String urlPath, List<Product> pageList) {
		try {
			String resultString = HttpUtil.getStringFromUrl(urlPath, null);

			if (null != resultString) {
				
				Log.i("TAG", resultString);

				final JSONObject json = new JSONObject(resultString);

				final JSONArray jsonArray = json.getJSONArray("products");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					// This service uses different field names from the parameter service, but the
					// fields are required or optional in the same way.
					String productName = jsonObject.getString("productNamePk");
					int status = jsonObject.getInt("status");
					String image = null;

					try {
						image = jsonObject.getString("smallpicUrl");
					} catch (JSONException e) {
						Log.i("TAG", "" + e.getMessage());
					}

					String parameterUrl = null;
					try {
						parameterUrl = jsonObject.getString("parameterUrl");
					} catch (JSONException e) {
						Log.i("TAG", "" + e.getMessage());
					}

					String id = jsonObject.getString("id");

					String price = "0.0";
					try {
						price = jsonObject.getString("price");
					} catch (Exception e) {
						Log.i("TAG", "" + e.getMessage());
					}

					Product product = new Product();
					product.setId(Integer.valueOf(id));

					if (null == image) {
						image = "";
					}
					product.setImageUrl(image);

					product.setName(productName);
					product.setStatus(status);

					if (8 == status) {
						price = "暂无报价";
					} else if (16 == status) {
						price = "即将上市";
					} else {
						// Only a plain digit string is kept as the price: "3999" stays, while the
						// default "0.0" or any other text becomes the no-price text.
						if (!price.matches("[0-9]+")) {
							price = "暂无报价";
						}
					}

					product.setPrice(price);

					if (null != parameterUrl && parameterUrl.length() > 0) {
						// Summary fields are separated by '|'; a value without '|' leaves summary 2
						// empty.
						String[] summaryArry = parameterUrl.split("\\|");
						product.setSummary1(summaryArry[0].replace("&nbsp;",
								""));
						product.setSummary2((summaryArry.length > 1 ? summaryArry[1] : "").replace("&nbsp;",
								""));
					} else {
						product.setSummary1("暂无简介");
					}

					pageList.add(product);

				}

				return jsonArray.length();
			}
		} catch (Exception e) {
			Log.e("TAG", "ProductCategoryActivity-getProductByWord"
					+ e.getMessage());
		}
		// Reached on a null response or on any exception while parsing.
		return -1;
	}

	class LoadProductThread extends Thread {

		/**
		 * The page is fixed when the thread is created, so a later change to the activity's pageNo
		 * does not affect a load already running.
		 */
		private int pageNo;

		public LoadProductThread(int pageNo) {
			this.pageNo = pageNo;
		}

		public void run() {
			// A fresh list per request keeps this worker from adding to the list the adapter
			// reads.
			List<Product> pageList = new ArrayList<Product>();
			int num = getProductList(pageNo, pageList);
			// 发送通知数据已经加载完成
			Message message = new Message();
			message.obj = pageList;

			// The message codes are chosen from the total list size, not the page: 3 means nothing
			// was found, 4 means fewer than one full page in total, 2 means this page added
			// nothing, and 1 means more may follow.
			// 5 means the load failed.
			if (num < 0) {
				// 加载失败
				message.what = 5;
			} else if (null == productList || productList.size() + pageList.size() <= 0) {
				// 查询不到产品
				message.what = 3;
			} else {

				if (productList.size() + pageList.size() < 10) {
					// 数据已经加载完
					message.what = 4;
				} else {
					if (num <= 0) {
						// 已经加载完全部数据
						message.what = 2;
					} else {
						// 加载完成
						message.what = 1;
					}
				}
			}

			handler.sendMessage(message);
		}
	}

	// 加载更多数据相关
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				productList.addAll((List<Product>) msg.obj);
				productListAdapter.notifyDataSetChanged();
				// Only this case advances the page, so a failed load asks for the same page again.
				pageNo++;

				flag = true;
				
				//加载中提示
				productAdvanceSearchListLoading.setVisibility(View.GONE);
				
				break;

			case 2:
				productListView.removeFooterView(productListFooterView);
				Toast.makeText(ProductAdvancedSearchList.this, "已加载全部数据",
						Toast.LENGTH_SHORT).show();
				flag = false;
				// falls through to case 4

			case 4:
				//加载中提示
				productAdvanceSearchListLoading.setVisibility(View.GONE);
				
				productList.addAll((List<Product>) msg.obj);
				productListAdapter.notifyDataSetChanged();
				// Removed because no later page will be requested once flag is false.
				productListView.removeFooterView(productListFooterView);
				flag = false;

				break;

			case 3:
				productListView.removeFooterView(productListFooterView);
				Toast.makeText(ProductAdvancedSearchList.this,
						"没有搜索到产品,换个条件试试", Toast.LENGTH_SHORT).show();
				
				//加载中提示
				productAdvanceSearchListLoading.setVisibility(View.GONE);
				
				flag = false;

				break;

			case 5:
				// 加载失败：保留已显示的数据，再次滚动时重新加载本页
				productAdvanceSearchListLoading.setVisibility(View.GONE);
				Toast.makeText(ProductAdvancedSearchList.this,
						"网络连接失败,请重试.", Toast.LENGTH_SHORT).show();
				flag = true;

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Cached bitmaps are released before the activity is torn down.
		clearCache();
		super.onDestroy();
	}
	
	private void clearCache(){
		// Recycles the bitmap for each non-null key, then empties both adapter caches.
		Iterator iter = productListAdapter.bitmapCacheMap.keySet().iterator();  
        while (iter.hasNext()) {  
            String key = (String)iter.next(); 
            if(null != key){
            	 productListAdapter.bitmapCacheMap.get(key).recycle();
            }
        }
        productListAdapter.bitmapCacheMap.clear();
        productListAdapter.imageViewCacheMap.clear();
	}
	
	
}

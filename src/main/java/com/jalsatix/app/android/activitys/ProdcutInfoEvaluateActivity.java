/*
 * Lists evaluation articles for the product passed in the intent, fetching them ten per request
 * from a JSON endpoint on a background thread. Each worker thread turns its outcome into a numeric
 * code and posts it to the main-thread handler. Only that handler appends to the shared list,
 * advances the page counter and decides whether scrolling may load more. loadFlag is cleared
 * before each request and set again only when another page may follow, so no second fetch starts
 * while one is running. Tapping an item opens its URL in an outside viewer.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import com.jalsatix.app.android.adapter.ProductEvaluateListAdapter;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductEvaluate;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品评测页面，分页显示产品相关的评测文章
 */
public class ProdcutInfoEvaluateActivity extends Activity{
	private View productEvaluateLoading;
	private ListView evaluateListView;
	private View evaluateMainListFooterView; // 新闻列表底部加载动态条
	private ProductEvaluateListAdapter evaluateAdapter;
	/**
	 * Position just past the last visible row, as counted by the ListView with the footer
	 * included.
	 */
	private int lastItem = 1; // 最后可见列表数
	private boolean loadFlag = true; // 是否允许加载下一页
	/**
	 * Page number sent in the next request. Only code 1 advances it, so after a failure (code 5)
	 * the same page is requested again.
	 */
	private int page = 1;
	private Product product;
	/* 取得网络信息成功时UI变化，1位添加信息成功，2位数据到底，3为没有数据，4为数据不到一页 */
	/* 5为加载失败 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				productEvaluateLoading.setVisibility(View.GONE);
				// msg.obj holds only the items of the page just fetched, built by the worker.
				evaluateList.addAll((List<ProductEvaluate>) msg.obj);
				evaluateAdapter.notifyDataSetChanged();
				loadFlag = true;
				++page;
				break;
			case 2:
				productEvaluateLoading.setVisibility(View.GONE);
				evaluateListView
						.removeFooterView(evaluateMainListFooterView);
				loadFlag = false; // 停止加载
				Toast.makeText(ProdcutInfoEvaluateActivity.this, "已加载全部数据.",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				productEvaluateLoading.setVisibility(View.GONE);
				loadFlag = false;
				Toast.makeText(ProdcutInfoEvaluateActivity.this, "暂没有相关文章.",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				evaluateList.addAll((List<ProductEvaluate>) msg.obj);
				evaluateAdapter.notifyDataSetChanged();
				productEvaluateLoading.setVisibility(View.GONE);
				evaluateListView
						.removeFooterView(evaluateMainListFooterView);
				loadFlag = false; // 停止加载
				break;
			case 5:
				// 加载失败：保留已显示的数据，再次滚动时重新加载本页
				productEvaluateLoading.setVisibility(View.GONE);
				loadFlag = true;
				Toast.makeText(ProdcutInfoEvaluateActivity.this, "网络连接失败,请重试.",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Backing list shared with the adapter; only the handler changes it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<ProductEvaluate> evaluateList = new ArrayList<ProductEvaluate>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info_evaluate);
		Bundle bundle = getIntent().getExtras();
		// 判断产品是否存在，如果存在开启线程
		if (bundle != null) {
			product = (Product) bundle.getSerializable("p");
			evaluateListView = (ListView) findViewById(R.id.productEvaluate);
			productEvaluateLoading = findViewById(R.id.productEvaluateLoading);
			productEvaluateLoading.setVisibility(View.VISIBLE);
			evaluateMainListFooterView = LayoutInflater.from(ProdcutInfoEvaluateActivity.this)
					.inflate(R.layout.list_footer, null);
			// The footer is added before setAdapter and marked unselectable, then hidden until a
			// next-page load starts.
			evaluateListView.addFooterView(evaluateMainListFooterView, null, false);
			evaluateMainListFooterView.setVisibility(View.GONE);
			evaluateAdapter = new ProductEvaluateListAdapter(ProdcutInfoEvaluateActivity.this, evaluateList);
			evaluateListView.setAdapter(evaluateAdapter);
			evaluateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// 记录最后可见的列表项位置
					lastItem = firstVisibleItem + visibleItemCount;
				}

				@Override
				public void onScrollStateChanged(AbsListView arg0,
						int scrollState) {
					// The footer counts as one row, so with 10 items loaded the end is reached
					// when lastItem is 11, for example first visible row 3 plus 8 visible rows. A
					// load starts only when scrolling has stopped there and loadFlag allows it.
					if (lastItem == (evaluateAdapter.getCount() + 1)
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (loadFlag) {
							loadFlag = false;
							evaluateMainListFooterView.setVisibility(View.VISIBLE); // 可见
							new Thread(new ProductInfoEvaluateThread()).start();
						}
					}
				}

			});
			evaluateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					// The list has no header, so the clicked position is also the index into
					// evaluateList; the footer cannot be clicked.
					ProductEvaluate pe = evaluateList.get(position);
					Uri uri = Uri.parse(pe.getUrl()); // 调动新的Activity浏览该链接网页内容。
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			loadFlag = false; // 首页加载中，滚动不再加载
			Thread thread = new ProductInfoEvaluateThread();
			thread.start();
		} else {
			Toast.makeText(ProdcutInfoEvaluateActivity.this, "网络连接失败,请重试.",
					Toast.LENGTH_LONG).show();
		}
	}
	
	// 取得评测信息
	// 放入pageList；加载失败时返回-1
		private int getEvaluateInfo(List<ProductEvaluate> pageList) {
			// Appends the parsed page to pageList and returns the length of the "articles" array,
			// or -1 on a null response or any exception. Items parsed before an exception stay in
			// pageList, but the caller does not show the list when the result is -1.
			try {
				// 请求url,取页面
				String urlPath = "http://ipad.product.example/common/product/relate.json?pid="
						+ product.getId() + "&pageNo=" + page + "&pageSize=10";
				Log.i("TAG", urlPath);
				String json = HttpUtil.getStringFromUrl(urlPath, null);
				if (json == null) {
					return -1;
				}
				JSONObject jo = null;
				JSONObject jObject = new JSONObject(json);
				JSONArray paramArray = jObject.getJSONArray("articles");
				for (int i = 0; i < paramArray.length(); i++) {
					jo = paramArray.getJSONObject(i);
					if(jo != null){
						String id = jo.getString("id");
						String digest = jo.getString("digest");
						String url = jo.getString("url");
						String createTime = jo.getString("createdTime");
						String title = jo.getString("title");
						ProductEvaluate pe = new ProductEvaluate();
						// The id must parse as an integer; otherwise a NumberFormatException turns
						// the whole page into -1.
						pe.setId(Integer.valueOf(id));
						pe.setContent(digest);
						pe.setTitle(title);
						pe.setDate(createTime);
						pe.setUrl(url);
						pageList.add(pe);
					}
				}
				return paramArray.length();
			} catch (NumberFormatException e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity0 " + e.getMessage());
			} catch (MalformedURLException e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity1 " + e.getMessage());
			} catch (ProtocolException e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity2 " + e.getMessage());
			} catch (IOException e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity3 " + e.getMessage());
			} catch (JSONException e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity4 " + e.getMessage());
			} catch (Exception e) {
				Log.e("TAG", "ProdcutInfoEvaluateActivity5 " + e.getMessage());
			}
			return -1;
		}
		
		/**
		 * Worker that runs one request and posts its result code; each load creates a new
		 * instance.
		 */
		class ProductInfoEvaluateThread extends Thread{
			/*
			 * 后台请求评测数据并通知主线程更新界面
			 */
			@Override
			public void run() {
				// A fresh list for each request, so the worker never adds to evaluateList; the
				// handler appends it.
				List<ProductEvaluate> pageList = new ArrayList<ProductEvaluate>();
				int num = getEvaluateInfo(pageList);
				android.os.Message message = new android.os.Message();
				message.obj = pageList;
				// Classification uses the count already shown plus this page. A total under 10
				// gives code 4 (show the page and stop). Otherwise an empty page gives code 2 and
				// a non-empty one gives code 1. Example: a first page of 10 gives code 1; a next
				// page of 3 makes 13 and gives code 1; a next page of 0 gives code 2. A first page
				// of 6 gives code 4 and ends paging.
				if (num < 0) {
					message.what = 5; // 加载失败
				} else if (evaluateList != null && evaluateList.size() + pageList.size() > 0) {
					if (evaluateList.size() + pageList.size() < 10) {// 数据不到10条
						message.what = 4;
					} else if (num <= 0) {// 数据一页有数据完,上拉也没有数据
						message.what = 2;
					} else {// 加载一页数据
						message.what = 1;
					}
				} else {
					// Nothing shown yet and nothing returned gives code 3, which stops paging and
					// shows the empty message.
					message.what = 3; // 没内容，无刷新
				}
				handler.sendMessage(message);
			}
		}
}

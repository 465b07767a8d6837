/*
 * Shows a paged list of products for one category, fetched as JSON over HTTP ten at a time, with
 * four sort buttons and a link to advanced search. Each load runs LoadProductThread off the UI
 * thread. That thread fills a fresh page list through getProductList, whose URL getAllParam builds
 * from currCategoryId, currSiftStr and page, and then posts a coded message to handler, which
 * merges the rows and updates the footer, toast and loading panel on the UI thread. The click
 * listeners, the scroll listener and the handler share the fields page, loadNo, flag and
 * footerFlag. Each load is stamped with loadNo when its runnable is created, so a later sort tap
 * makes its message stale.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductListAdapter;
import com.jalsatix.app.android.customview.TopBackGroundMove;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryActivity extends Activity {
	
	private ProductListAdapter productListAdapter;//手机列表
	private ArrayList<Product> productList;
	private TextView productCategoryHotView;//热门
	private TextView productCategoryNewView;//最新
	private TextView productCategoryCheapView;//最低价
	private TextView productCategoryExpensiveView;//最高价
	private TextView productAdvancedSearchView;//高级搜索
	private TopBackGroundMove layout;//菜单滑动
	/**
	 * Next page to request. The handler increments it when a page arrives with rows, and each
	 * sort button resets it to 1.
	 */
	private int page = 1;
	// 每次重新加载时加一，旧线程的结果不再并入
	private int loadNo = 0;
	/**
	 * Category id sent as catalogId; it stays 1 unless the launching intent carries a
	 * ProductCategory under "productCategory".
	 */
	private int currCategoryId = 1;
	/**
	 * Sort code sent as order: the hot, new, cheap and expensive buttons set 2, 1, 3 and 4, so the
	 * start value 2 matches the hot button.
	 */
	private String currSiftStr = "2";
	private LinearLayout productLearnLayout;//“正在搜索数据”
	private View productListFooterView;//页脚
	/**
	 * Position of the last visible row, counting the footer; with N products the footer sits at
	 * position N, so lastItem equal to the adapter count means the footer is in view.
	 */
	private int lastItem = 0;
	/**
	 * True while the footer is attached; the sort buttons re-add it only when this is false, so it
	 * is not added twice.
	 */
	private boolean footerFlag = true;//页脚标志
	private ProductCategory productCategory = null;
	private ListView productListView;
	/**
	 * Static gate for scroll loading. It is cleared when a load starts and set back to true when a
	 * page arrives with rows (message 1) or a load fails (message 4).
	 */
	public static boolean flag = true;//滚动加载标志
	/**
	 * Slide animation thread for the sort menu; startMove joins the previous one before starting
	 * the next.
	 */
	private myThread mThread;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_category_main);
		productLearnLayout = (LinearLayout) this.findViewById(R.id.product_category_loading);
		layout = (TopBackGroundMove)findViewById(R.id.productCategoryNavigationLayout);
		
		// The category is optional; without it the defaults stay and advanced search is given a
		// null productCategory.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				Serializable obj = bundle.getSerializable("productCategory");
				if (obj != null) {
					productCategory = (ProductCategory) obj;
					currCategoryId = productCategory.getId();
				}
			} catch (Exception e) {
				Log.i("TAG", e.getMessage());
			}
		}
		productCategoryHotView = (TextView) findViewById(R.id.productCategoryHotView);
		productCategoryHotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: page returns to 1 before the thread builds its URL, and loadNo is
				// bumped before the new LoadProductThread is created so the runnable captures the
				// new number while any load still in flight is dropped by the handler.
				clearCache();
				changeTextColor("hot");
				currSiftStr = "2";
				page = 1;
				startMove(v);
				productLearnLayout.setVisibility(View.VISIBLE);
				productList.clear();
				loadNo++;
				// Closes scroll loading until this first page answers; handler message 1 or 4
				// opens it again.
				flag = false;
				// Messages 2 and 3, and the scroll listener at 100 rows, remove the footer, so a
				// new sort has to put it back.
				if (!footerFlag) {
					productListView.addFooterView(productListFooterView, null, false);
					footerFlag = true;
				}
				productListAdapter = new ProductListAdapter(
						ProductCategoryActivity.this, productList);
				productListView.setAdapter(productListAdapter);
				new Thread(new LoadProductThread()).start();
			}
		});
		productCategoryNewView = (TextView) findViewById(R.id.productCategoryNewView);
		productCategoryNewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
				changeTextColor("new");
				// Same reset sequence as the hot button, with sort code 1, and the footer is also
				// made visible.
				currSiftStr = "1";
				startMove(v);
				page = 1;
				productLearnLayout.setVisibility(View.VISIBLE);
				productList.clear();
				loadNo++;
				flag = false;
				if (!footerFlag) {
					productListView.addFooterView(productListFooterView, null, false);
					footerFlag = true;
				}
				productListAdapter = new ProductListAdapter(ProductCategoryActivity.this, productList);
				productListView.setAdapter(productListAdapter);
				productListFooterView.setVisibility(View.VISIBLE);
				new Thread(new LoadProductThread()).start();
			}
		});
		productCategoryCheapView = (TextView) findViewById(R.id.productCategoryCheapView);
		productCategoryCheapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCache();
				changeTextColor("cheap");
				// Same reset as the other sort buttons, with sort code 3.
				currSiftStr = "3";
				startMove(v);
				page = 1;
				productLearnLayout.setVisibility(View.VISIBLE);
				productList.clear();
				loadNo++;
				flag = false;
				if (!footerFlag) {
					productListView.addFooterView(productListFooterView, null, false);
					footerFlag = true;
				}
				productListAdapter = new ProductListAdapter(
						ProductCategoryActivity.this, productList);
				productListView.setAdapter(productListAdapter);
				productListFooterView.setVisibility(View.VISIBLE);
				new Thread(new LoadProductThread()).start();
			}
		});
		productCategoryExpensiveView = (TextView) findViewById(R.id.productCategoryExpensiveView);
		productCategoryExpensiveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
				changeTextColor("expensive");
				// Sort code 4; otherwise identical to the cheap button.
				currSiftStr = "4";
				startMove(v);
				page = 1;
				productLearnLayout.setVisibility(View.VISIBLE);
				productList.clear();
				loadNo++;
				flag = false;
				if (!footerFlag) {
					productListView.addFooterView(productListFooterView, null, false);
					footerFlag = true;
				}
				productListAdapter = new ProductListAdapter(
						ProductCategoryActivity.this, productList);
				productListView.setAdapter(productListAdapter);
				productListFooterView.setVisibility(View.VISIBLE);
				new Thread(new LoadProductThread()).start();
			}
		});
		productAdvancedSearchView = (TextView) findViewById(R.id.productAdvancedSearchView);
		productAdvancedSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the current category on, which is null when none came with the launching
				// intent.
				Intent intent = new Intent(ProductCategoryActivity.this,ProductAdvancedSearchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("productCategory",productCategory);
				intent.putExtras( bundle);
				startActivity(intent);
				
			}
		});

		productListView = (ListView) findViewById(R.id.productList);
		// The footer is added before setAdapter, which older Android versions require, and as a
		// non-selectable row, so a tap on it does not reach the item listener.
		productListFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		productListView.addFooterView(productListFooterView, null, false);
		productList = new ArrayList<Product>();
		productListAdapter = new ProductListAdapter(ProductCategoryActivity.this, productList);
		productListView.setAdapter(productListAdapter);
		// The first load uses page 1 and the default sort, and scroll loading stays closed until
		// its message arrives.
		flag = false;
		new Thread(new LoadProductThread()).start();
		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops with the footer as the last
				// visible row, fewer than 100 products are shown and no load is running; with 30
				// rows the footer is position 30, so lastItem must be 30.
				if (lastItem == productListAdapter.getCount()
						&& productListAdapter.getCount() < 100
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& flag) {//最大100
					// Cleared before the thread starts so further idle events cannot start a
					// second load of the same page.
					flag = false;
					productListFooterView.setVisibility(View.VISIBLE);
					new Thread(new LoadProductThread()).start();
				}
				//限制显示
				if (productListAdapter.getCount() >= 100) {
					productListView.removeFooterView(productListFooterView);
					footerFlag = false;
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
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ProductCategoryActivity.this,ProductInfoActivity.class);
				Bundle bundle = new Bundle();
				// The footer cannot be tapped, so every position indexes productList directly.
				Product productTemp = productList.get(position);
				bundle.putSerializable("product", productTemp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	class LoadProductThread implements Runnable {
		/**
		 * Read when the runnable is constructed on the UI thread, so the stamp belongs to the load
		 * that created it.
		 */
		private int no = loadNo;
		@Override
		public void run() {
			// Runs off the UI thread. getProductList parses the page into pageList, which the
			// handler adds to productList on the UI thread.
			List<Product> pageList = new ArrayList<Product>();
			// Reads page, currSiftStr and currCategoryId at call time; if a sort tap changes them
			// mid-load, the result still carries the old number and is dropped.
			int num = getProductList(pageList);
			Message message = new Message();
			message.arg1 = no;
			message.obj = pageList;
			// On failure the page list may be empty or partly filled, and case 4 does not use it.
			if (num < 0) {//加载失败
				message.what = 4;
			} else if (productList != null && productList.size() + pageList.size() > 0) {
				// Message codes: 1 means the page added rows. 2 means the list has rows but this
				// page returned none. 3 means the list is still empty.
				// 4 means the load failed.
				if(num <= 0){//数据全部加载完毕
					// Reached only with num 0, e.g. 20 rows shown and the third page returns an
					// empty products array.
					message.what = 2;
				}else{//数据加载成功，下一页
					// A page of one or more rows; the handler appends it and advances page.
					message.what = 1;
				}
			}else{//没有正文数据
				// Both the shown list and this page are empty, which can only be the first page of
				// a load.
				message.what = 3;
			}
			// The handler was created on the UI thread, so handleMessage runs there.
			handler.sendMessage(message);
		}

	}

	/**
	 * Runs on the thread that created the activity, so view changes are made here, not in
	 * LoadProductThread.
	 * The list is changed here as well; a message from a load started before the last sort tap
	 * is dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 != loadNo) {
				return;
			}
			switch (msg.what) {
			case 1:
				// 取消“正在加载项”、取消滚动加载限置
				productList.addAll((List<Product>) msg.obj);
				productListAdapter.notifyDataSetChanged();
				// page advances only here, so a failed page is requested again with the same
				// number.
				page++;
				productLearnLayout.setVisibility(View.GONE);
				flag = true;
				break;
			case 2:
				// 取消页脚的显示，禁止滚动加载
				productListView.removeFooterView(productListFooterView);
				Toast.makeText(ProductCategoryActivity.this, "已加载全部数据",Toast.LENGTH_SHORT).show();
				footerFlag = false;
				// Scroll loading stays closed until a sort button starts a new load.
				flag = false;
				break;
			case 3:
				productLearnLayout.setVisibility(View.GONE);
				productListView.removeFooterView(productListFooterView);
				footerFlag = false;//页脚已移除
				Toast.makeText(ProductCategoryActivity.this, "暂时没有产品",Toast.LENGTH_SHORT).show();
				flag = false;
				break;
			case 4:
				// 加载失败：保留已显示的数据，再次滚动时重新加载本页
				productLearnLayout.setVisibility(View.GONE);
				Toast.makeText(ProductCategoryActivity.this, "网络连接失败,请重试.",Toast.LENGTH_SHORT).show();
				flag = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Gives the view for type the highlight color and sets the other three to black; an unknown
	 * type leaves all four black.
	 */
	public boolean changeTextColor(String type){
		boolean isChanged = false;
		if(type.equals("hot")){
			productCategoryHotView.setTextColor(0xFFFF4F27);
		}else {
			productCategoryHotView.setTextColor(0xFF000000);
		}
		if(type.equals("new")){
			productCategoryNewView.setTextColor(0xFFFF4F27);
		}else {
			productCategoryNewView.setTextColor(0xFF000000);
		}
		if(type.equals("cheap")){
			productCategoryCheapView.setTextColor(0xFFFF4F27);
		}else {
			productCategoryCheapView.setTextColor(0xFF000000);
		}
		if(type.equals("expensive")){
			productCategoryExpensiveView.setTextColor(0xFFFF4F27);
		}else {
			productCategoryExpensiveView.setTextColor(0xFF000000);
		}
		return isChanged;
	}
	/**
	 * 获取当前种类手机列表
	 * 
	 * @return 本页获取的产品数
	 *         加载失败时为-1
	 */
	private int getProductList(List<Product> pageList) {
		try {
			//获取手机列表参数
			String paramStr = getAllParam();
			String url = "http://products.example/common/searchbyparam.json" + paramStr;
			// A null body counts as a failed load, just like an exception.
			String content = HttpUtil.getStringFromUrl(url, null);
			if(content == null){
				return -1;
			}
			Log.i("TAG",content);
			JSONObject rootJsonObject = new JSONObject(content);
			// A missing products array throws and ends in -1, so the whole page counts as failed.
			JSONArray jsonArray = rootJsonObject.getJSONArray("products");//所有
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				// productname, status and productid are required, and a missing one aborts the
				// page with -1; pmaininfo, image4 and refprice fall back to defaults.
				String name = object.getString("productname");//名称
				String summary = null;
				try{
					 summary = object.getString("pmaininfo");//简介
				}catch (JSONException e) {
					Log.i("TAG","" + e.getMessage());
				}
				int status = object.getInt("status");//状态
				String imageUrl = null;
				try{
					imageUrl = object.getString("image4");
				}catch (JSONException e) {
					Log.i("TAG","" + e.getMessage());
				}
				String id = object.getString("productid");//id
				String price = "暂无报价";
				try{
					price = object.getString("refprice");//报价
				}catch (Exception e) {
					Log.i("TAG","" + e.getMessage());
				}
				Product products = new Product();
				products.setStatus(status);
				// A non-numeric id throws NumberFormatException, which fails the page.
				products.setId(Integer.valueOf(id));
				imageUrl = imageUrl == null ? "" : imageUrl;
				products.setImageUrl(imageUrl);
				products.setName(name);
				// Status 8 and 16 replace any price with fixed labels. Other prices are cut at the
				// decimal point, so "1999.00" becomes "1999" and "0.0" becomes "0", which then
				// maps to the no-quote label.
				if(status == 8){
					price = "暂无报价";
				}else if(status == 16){
					price = "即将上市";
				}else{
					if(price.indexOf(".") >= 0){
						price = price.substring(0,price.indexOf("."));
					}
					if("0".equals(price)){//空报价可能为0.0
						price = "暂无报价";
					}
				}
				products.setPrice(price);			
				if(summary != null && summary.length() > 0){
					// Only the first two summary lines are kept, with <li> and </li> removed;
					// "<li>A</li>\n<li>B</li>\n<li>C</li>" gives A and B.
					String[] summaryAry = summary.split("\n");
					products.setSummary1(summaryAry[0].replace("</li>", "").replace("<li>", ""));
					if(summaryAry.length > 1){
						products.setSummary2(summaryAry[1].replace("</li>", "").replace("<li>", ""));
					}
				}else{
					products.setSummary1("暂无简介");
				}
				pageList.add(products);
			}
			// Equals the rows added, because each element either adds one product or aborts the
			// page.
			return jsonArray.length();
		} catch (NumberFormatException e) {
			Log.e("TAG", "ProductCategoryActivity0 " + e.getMessage());
		} catch (MalformedURLException e) {
			Log.e("TAG", "ProductCategoryActivity1 " + e.getMessage());
		} catch (ProtocolException e) {
			Log.e("TAG", "ProductCategoryActivity2 " + e.getMessage());
		} catch (IOException e) {
			Log.e("TAG", "ProductCategoryActivity3 " + e.getMessage());
		}catch (Exception e) {
			Log.e("TAG", "ProductCategoryActivity3 " + e.getMessage());
		}
		// Every caught exception ends here.
		return -1;
	}
	/**
	 * Builds the query from the current category, sort and page with a fixed page size of 10;
	 * category 1, sort 2 and page 3 give ?catalogId=1&order=2&pageNo=3&pageSize=10.
	 */
	private String getAllParam(){
		StringBuffer param = new StringBuffer("?");
		param.append("catalogId=" + currCategoryId);
		param.append("&order=" + currSiftStr);
		param.append("&pageNo="+page);
		param.append("&pageSize=10");			
		return param.toString();
	}
	
	/**
	 * Runs on the UI thread, so it blocks until the previous animation thread has ended before
	 * starting one toward the tapped view.
	 */
	private void startMove(View v) {
		stopThread();
		mThread = new myThread(v);
		mThread.start();
	}
	
	private void stopThread() {
		if (null != mThread) {
			try {
				layout.mIsStop = true;
				mThread.join();
			}catch (Exception e) {
				Log.e("TAG", e.getMessage());
			}
		}
	}

	/**
	 * Runs layout.doWork with the tapped view off the UI thread.
	 */
	class myThread extends Thread {

		private View mView;

		public myThread(View v) {
			mView = v;
		}

		@Override
		public void run() {
			layout.doWork(mView);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		clearCache();//释放内存
		super.onDestroy();
	}
	/**
	 * Recycles the bitmap under each non-null key in the adapter's cache, then empties both
	 * caches; runs before each sort reset and from onDestroy.
	 */
	private void clearCache() {
		Set<String> set = productListAdapter.bitmapCacheMap.keySet();
		Iterator<String> iterator = set.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			if(key != null){
				productListAdapter.bitmapCacheMap.get(key).recycle();
			}
		}
		productListAdapter.bitmapCacheMap.clear();
		productListAdapter.imageViewCacheMap.clear();
	}
}

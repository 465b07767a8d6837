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

import com.jalsatix.app.android.adapter.MerchantListAdapter;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a keyword search of merchants page by page, fetching each page on a worker thread and
 * updating the list from the main-thread handler.
 */
public class MerchantSerchListActivity extends Activity {
	
	private ListView merchantSerchListView;
	private View footerView;
	private int lastItem = 1;
	//分页page初始化
	private int page = 1;
	private String keyWord;
	private boolean loadFlag = true;
	private View merchantSerchListLoading;
	private MerchantListAdapter merchantAdapter;
	//商家列表
	private List<Merchant> merchantList = new ArrayList<Merchant>();
	
	//Handler类
	private Handler handler = new Handler() {
		// Runs on the main thread: what 1 means a page was added and more may follow, 2 means a
		// page came back empty, 3 means nothing was found at all, 4 means fewer than 10 rows
		// in total, so paging stops, and 5 means the load failed, so scrolling tries again.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				merchantSerchListLoading.setVisibility(View.GONE);
				merchantList.addAll((List<Merchant>) msg.obj);
				merchantAdapter.notifyDataSetChanged();
				loadFlag = true;
				// The page is advanced only after a successful append, so a failed or empty fetch
				// asks for the same page index again next time.
				page = page + 1;
				break;
			case 2:
				merchantSerchListLoading.setVisibility(View.GONE);
				// 删除页底
				merchantSerchListView.removeFooterView(footerView);
				// Clearing the flag stops the scroll listener from starting any further fetch for
				// this search.
				loadFlag = false;
				// 页面提示
				Toast.makeText(MerchantSerchListActivity.this, "已加载全部数据",Toast.LENGTH_SHORT).show();
				break;
			case 3:
				merchantSerchListLoading.setVisibility(View.GONE);
				// 删除页底
				merchantSerchListView.removeFooterView(footerView);
				// 页面提示
				Toast.makeText(MerchantSerchListActivity.this, "无搜索结果,改变搜索条件试试", Toast.LENGTH_SHORT).show();
				loadFlag = false;
				break;
			case 4:
				// 刷新页面
				merchantList.addAll((List<Merchant>) msg.obj);
				merchantAdapter.notifyDataSetChanged();
				merchantSerchListLoading.setVisibility(View.GONE);
				// 删除页底
				merchantSerchListView.removeFooterView(footerView);
				loadFlag = false;
				break;
			case 5:
				merchantSerchListLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantSerchListActivity.this, "网络连接失败,请重试.", Toast.LENGTH_SHORT).show();
				loadFlag = true;
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置layout为merchant_serch_list  
		setContentView(R.layout.merchant_serch_list);	
		
		//拿到Intent对象
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			keyWord = bundle.getString("keyword");
		}
		
		merchantSerchListView = (ListView) findViewById(R.id.merchantSerchList);
		merchantSerchListLoading = findViewById(R.id.merchantSerchListLoading);
		merchantSerchListLoading.setVisibility(View.VISIBLE);
		
		// 添加页脚
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,null);
		merchantSerchListView.addFooterView(footerView, null, false);
		
		//将merchantList的内容填充到merchantAdapter里，在view中使用。
		merchantAdapter = new MerchantListAdapter(this, merchantList);
		
		//绑定Adapter
		merchantSerchListView.setAdapter(merchantAdapter);	
		
		// 监听ListView滚动
		merchantSerchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging stops once the adapter holds 100 rows; the footer is then removed instead
				// of loading more.
				if (merchantAdapter.getCount() < 100) {//当前页面scroll静止情况下的处理情况
					// scrollState状态
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (loadFlag) {
							// The flag is cleared before the thread starts, so repeated idle
							// scroll events cannot start a second fetch while one is still
							// running.
							loadFlag = false;
							QueryMerchantThread queryMerchant = new QueryMerchantThread();
							new Thread(queryMerchant).start();
						}
					}
				}
				if (merchantAdapter.getCount() >= 100) {
					merchantSerchListView.removeFooterView(footerView);
				}
			}
		});
		
		//响应ListView上元素在被点击时的操作。
		merchantSerchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//position是被点击的item的位置（int型数值）
				
				Merchant merchant = merchantList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("merchant", merchant);
				intent.putExtras(bundle);
				intent.setClass(MerchantSerchListActivity.this,
						MerchantInfoActivity.class);
				startActivity(intent);
			}
		});

		// 开启子线程，make a query for merchant list
		loadFlag = false;// 第一页加载中,滚动不再重复加载
		QueryMerchantThread queryMerchant = new QueryMerchantThread();
		queryMerchant.start();
	}
	
	// 子线程查询商家，
	class QueryMerchantThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread; the page is parsed into its own list, which the handler
			// adds to merchantList on the main thread, and the UI is only touched through the handler.
			try {
				//get newly added data
				List<Merchant> pageList = new ArrayList<Merchant>();
				int objInsert = getSearchList(pageList);
				Message m = new Message();
				m.obj = pageList;
				// listSize counts every row loaded so far, not just this page, so the under-10
				// check is made against the running total.
				int listSize = merchantList.size() + pageList.size();
				//判断近来的数据是否有内容
				if (objInsert < 0) { // 加载失败
					m.what = 5;
				}
				else if (merchantList != null && listSize > 0) {
					if (listSize < 10) { //如果获取数据量少于10，refresh list View
						m.what = 4;
					}
					else {  //如果获取数据多与10
						// Zero means the last page came back empty; a failed fetch returns -1
						// and is reported above.
						if (objInsert <= 0) {  //本次没有返回新数据
							m.what = 2;
						} 
						else {  //如果是新增数据
							m.what = 1;
						}
					}
				} 
				else {  //list空
					m.what = 3;
				}
				
				//调用Handler
				handler.sendMessage(m);
			} 
			catch (Exception e) {
				// An exception here means no message is sent, so loadFlag stays false and no
				// further page is ever requested.
				Log.i("TAG", "" + e.getMessage());
			}
		}
	}


	/**
	 * Adds one page of merchants to pageList and returns how many array entries the
	 * response held, or -1 when the response is null or any step throws.
	 */
	private int getSearchList(List<Merchant> pageList) {
		try {
		     //Create URL for the query.
			String sUrl = getUrl();
			Log.i("TAG",sUrl);
			//通过URL获取String类型的json数据
			String sJson = HttpUtil.getStringFromUrl(sUrl, "GBK");
			if (sJson != null) {
				//将数据转换为JSONArray
				JSONArray jArray = new JSONArray(sJson);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject oOne = jArray.getJSONObject(i);
					if (oOne != null) {
						String iId = oOne.getString("id");
						String sName = oOne.getString("name");
						String sIsRecommed = oOne.getString("recommed");
						String iProductSum = oOne.getString("productNum");
						String sMainProduct = oOne.getString("mainproduct");
						String sPhone = oOne.getString("phone");
						String sCooperationYear = oOne.getString("year");
						String sRefPerson = oOne.getString("linkman");
						String sAddress = oOne.getString("address");
						String sReputation = oOne.getString("level");
						String sMainPage = oOne.getString("mainPage");

						Merchant merchant = new Merchant();
						// A non-numeric id throws NumberFormatException, which fails the whole page.
						merchant.setId(Integer.valueOf(iId));
						merchant.setName(sName == null ? "" : sName);
						merchant.setIsRecommed(sIsRecommed);
						merchant.setProductSum(Integer.valueOf(iProductSum == null ? "0": iProductSum));
						merchant.setPhone(sPhone == null ? "" : sPhone);
						merchant.setReputation(sReputation == null ? "0": sReputation);
						merchant.setCooperationYear(sCooperationYear == null ? "1": sCooperationYear);
						merchant.setRefPerson(sRefPerson == null ? "" : sRefPerson);
						merchant.setAddress(sAddress == null ? "" : sAddress);
						merchant.setMainProduct(sMainProduct == null ? "": sMainProduct);
						merchant.setMainPage(sMainPage);
						pageList.add(merchant);
					}
				}

				// return the number of rows received.
				return jArray.length();
			}

		} catch (Exception e) {
			Log.e("TAG", "" + e.getMessage());

		}

		return -1;
	}
	
	//获取URL
	private String getUrl() {
		// The URL uses the current page value, which only the handler advances after a successful
		// page.
		String sUrl = "http://manage.shop-data.example/android/getCompanyListByName.do?pageIndex="+page;
		
		if (keyWord == null || keyWord.length() <= 0) {
			return sUrl;
		} 
		else {
			// 编码结果只用于本次请求，避免翻页时重复编码
			String encodedKeyWord = keyWord;
			try {
				// The keyword is GBK-encoded to match the charset used to read the response; if
				// the encoding is unsupported, the raw keyword is sent.
				encodedKeyWord = URLEncoder.encode(keyWord.trim(), "gbk");
			} catch (UnsupportedEncodingException e) {
				Log.e("TAG", e.getMessage());
			}
			// The same keyword is used for both the company name and the product name parameters.
			return sUrl + "&companyName=" + encodedKeyWord.trim()
					+ "&productName=" + encodedKeyWord.trim();
		}

	}

}

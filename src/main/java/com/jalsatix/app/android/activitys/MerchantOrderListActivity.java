/*
 * Shows a paged ranking of merchants for one product category taken from the launching intent.
 * Pages are fetched on background threads and merged into the list on the main thread through a
 * Handler. Four tabs each pick a sort order. Tapping one resets the page, clears the shared
 * merchant list, bumps loadNo so late results from the previous order are dropped, and starts a
 * fresh query while a sliding highlight animates on its own thread. Later pages load when
 * scrolling stops, guarded by loadFlag so scrolling never starts a query while one is pending, and
 * tapping a row opens that merchant's details.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.MerchantSortListAdapter;
import com.jalsatix.app.android.customview.TopBackGroundMove;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 排行相关ACTIVITY
 */

public class MerchantOrderListActivity extends Activity {
	private TextView merchantActivityView;
	private TextView productView;
	private TextView buyView;
	private TextView merchantValuateView;

	/**
	 * Backing list shared by every adapter this screen creates; it is cleared in place on a tab
	 * change rather than replaced, so the handler and the worker threads keep seeing the same
	 * object.
	 */
	private List<Merchant> merchantList = new ArrayList<Merchant>();
	private MerchantSortListAdapter merchantAdapter;

	private View merchantOrderLoading;

	private ListView merchantListView;
	private View merchantListFooterView;

	// 实现滑块移动
	private TopBackGroundMove layout;
	/**
	 * The running highlight animation thread, joined by stopThread before a new one is started.
	 */
	private myThread mThread;

	private int lastItem = 1;
	/**
	 * Guards against starting a second page load while one is in flight; cleared when a load
	 * starts, set again only when a page arrives or the query fails.
	 */
	private boolean loadFlag = true;

	// 排序方式,为0时不附加orderPolicy参数
	private int order = 4;

	// 商品分类
	private ProductCategory productCategory = null;

	// 当前分页
	private int page = 1;
	// 每次重新加载时加一，旧线程的结果不再并入
	private int loadNo = 0;

	/**
	 * Runs on the main thread, so list and view changes made after a background query are applied
	 * here. what=1 means a page arrived (in msg.obj), 2 means the list has rows but this page was
	 * empty, 3 means nothing was found at all, 4 means the query failed. A message whose arg1 is not
	 * the current loadNo comes from an ordering since left and is dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Example: tapping a tab moves loadNo from 0 to 1, so a page still arriving with arg1
			// 0 is ignored and can neither mix the old order's merchants into the new list nor
			// reopen loadFlag.
			if (msg.arg1 != loadNo) {
				return;
			}
			switch (msg.what) {
			case 1:
				merchantList.addAll((List<Merchant>) msg.obj);
				merchantAdapter.notifyDataSetChanged();
				merchantOrderLoading.setVisibility(View.GONE);
				loadFlag = true;
				// page advances only on success, so after a failure the next idle scroll asks for
				// the same page again.
				page++;
				break;
			case 2:
				// Removing the footer and leaving loadFlag false stops further scroll-triggered
				// loads for the current order.
				merchantListView.removeFooterView(merchantListFooterView);
				merchantOrderLoading.setVisibility(View.GONE);
				loadFlag = false;
				Toast.makeText(MerchantOrderListActivity.this, "已加载全部数据.",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				merchantListView.removeFooterView(merchantListFooterView);
				merchantOrderLoading.setVisibility(View.GONE);
				loadFlag = false;
				Toast.makeText(MerchantOrderListActivity.this, "暂无相关排行.",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 查询失败，保留已显示的排行，再次滑动即可重试
				merchantOrderLoading.setVisibility(View.GONE);
				loadFlag = true;
				Toast.makeText(MerchantOrderListActivity.this, "网络连接失败,请重试.",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_order_list);
		Bundle extras = this.getIntent().getExtras();
		if (null != extras) {
			try {
				// A missing key yields null, and a value of another type makes the cast throw;
				// that is logged and also leaves productCategory null.
				productCategory = (ProductCategory) extras.getSerializable("productCategory");
			} catch (Exception e) {
				Log.e("TAG", "MerchantOrderListActivity-getProductCategory"
						+ e.getMessage());
			}
		}
		// Without a category, no view is looked up and no listener or query is set up, so the
		// screen shows only its layout.
		if (productCategory == null) {
			Log.i("TAG", "productCategory==null");
		} else {
			layout = (TopBackGroundMove) findViewById(R.id.merchantOrderTopLayout);
			merchantActivityView = (TextView) findViewById(R.id.merchantActivityView);
			productView = (TextView) findViewById(R.id.productView);
			buyView = (TextView) findViewById(R.id.buyView);
			merchantValuateView = (TextView) findViewById(R.id.merchantValuateView);
			merchantOrderLoading = findViewById(R.id.merchantOrderLoading);
			merchantActivityView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each tab runs the same reset: back to page 1, bump loadNo to orphan any
					// query in flight, close loadFlag until the first page lands, clear the shared
					// list, attach a fresh adapter over it, then fetch. Only order and the
					// highlighted tab differ between the four handlers.
					page = 1;
					loadNo++;
					loadFlag = false;
					order = 4;
					changeColor(1);
					startMove(v);
					merchantList.clear();
					merchantAdapter = new MerchantSortListAdapter(
							MerchantOrderListActivity.this, merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantOrderLoading.setVisibility(View.VISIBLE);
					Thread thread = new QueryMerchantThread();
					thread.start();
				}
			});
			productView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					page = 1;
					loadNo++;
					loadFlag = false;
					order = 0;
					changeColor(2);
					startMove(v);
					merchantList.clear();
					merchantAdapter = new MerchantSortListAdapter(
							MerchantOrderListActivity.this, merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantOrderLoading.setVisibility(View.VISIBLE);
					Thread thread = new QueryMerchantThread();
					thread.start();
				}
			});
			buyView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					page = 1;
					loadNo++;
					loadFlag = false;
					order = 5;
					changeColor(3);
					startMove(v);
					merchantList.clear();
					merchantAdapter = new MerchantSortListAdapter(
							MerchantOrderListActivity.this, merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantOrderLoading.setVisibility(View.VISIBLE);
					Thread thread = new QueryMerchantThread();
					thread.start();
				}
			});

			merchantValuateView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					page = 1;
					loadNo++;
					loadFlag = false;
					order = 6;
					changeColor(4);
					startMove(v);
					merchantList.clear();
					merchantAdapter = new MerchantSortListAdapter(
							MerchantOrderListActivity.this, merchantList);
					merchantListView.setAdapter(merchantAdapter);
					merchantOrderLoading.setVisibility(View.VISIBLE);
					Thread thread = new QueryMerchantThread();
					thread.start();
				}
			});

			// 排行结果初始化
			merchantListView = (ListView) findViewById(R.id.shopOrderList);
			merchantListFooterView = LayoutInflater.from(this).inflate(
					R.layout.list_footer, null);
			// isSelectable false keeps taps on the footer from reaching the item click listener,
			// so the positions that do reach it index merchantList directly.
			merchantListView.addFooterView(merchantListFooterView, null, false);
			merchantAdapter = new MerchantSortListAdapter(this, merchantList);
			merchantListView.setAdapter(merchantAdapter);
			merchantListView.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount;// 得到最后一行
				}

				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads the next page only when scrolling comes to rest, no query is pending
					// and the adapter holds fewer than 100 merchants; at 100 or more the footer is
					// removed instead.
					if (merchantAdapter.getCount() < 100
							&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& loadFlag) {// 滚动停止时加载下一页
						merchantListFooterView.setVisibility(View.VISIBLE);
						loadFlag = false;
						Thread thread = new QueryMerchantThread();
						thread.start();
					}
					if (merchantAdapter.getCount() >= 100) {
						merchantListView
								.removeFooterView(merchantListFooterView);
					}
				}
			});

			merchantListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// No header is added, so the row position is the merchant's index in the
					// shared list.
					Merchant merchant = merchantList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("merchant", merchant);
					intent.putExtras(bundle);
					intent.setClass(MerchantOrderListActivity.this,
							MerchantInfoActivity.class);
					startActivity(intent);
				}

			});
			// Closed before the first query so a scroll during it cannot start a second request
			// for page 1.
			loadFlag = false;
			new Thread(new QueryMerchantThread()).start();
		}
	}

	/**
	 * 查询商家排行
	 * 
	 * @return 本次取到的条数,出错时为-1
	 */

	private int getMerchantOrderList(List<Merchant> pageList) {
		// Appends parsed merchants to pageList from a worker thread and returns how many came
		// back; any fetch or parse failure, including a non-numeric id or productNum, yields -1.
		int size = -1;
		try {
			// page, order and productCategory are read on the worker thread at call time; for
			// example category id 5, page 2 and order 4 give
			// smallCatalogId=5&pageIndex=2&orderPolicy=4.
			String url = "http://rank-service.example/android/getCompanyRank.do?smallCatalogId="
					+ productCategory.getId() + "&pageIndex=" + page;
			if (order != 0) {
				url = url + "&orderPolicy=" + order;
			}
			Log.i("TAG", url);
			// The response is decoded as GBK; a null result is a failure (-1).
			String jsonString = HttpUtil.getStringFromUrl(url, "GBK");
			if (null != jsonString) {
				JSONArray jsonObjs = new JSONArray(jsonString);
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = jsonObjs.getJSONObject(i);
					// getString throws when a key is absent, so all ten fields must be present in
					// every object or the whole page counts as failed.
					String id = jsonObj.getString("id");
					String merchantName = jsonObj.getString("name");
					String merchantPhone = jsonObj.getString("phone");
					String merchantLevel = jsonObj.getString("level");
					String productNum = jsonObj.getString("productNum");
					String productType = jsonObj.getString("mainproduct");
					String serviceTimeNum = jsonObj.getString("year");
					String contact = jsonObj.getString("linkman");
					String addr = jsonObj.getString("address");
					String merchantHomePage = jsonObj.getString("mainPage");
					Merchant merchant = new Merchant();
					merchant.setId(Integer.valueOf(id));
					merchant.setMainProduct(productType);
					merchant.setName(merchantName);
					merchant.setPhone(merchantPhone);
					merchant.setProductSum(Integer.valueOf(productNum));
					merchant.setReputation(merchantLevel);
					merchant.setCooperationYear(serviceTimeNum);
					merchant.setRefPerson(contact);
					merchant.setAddress(addr);
					merchant.setMainPage(merchantHomePage);
					pageList.add(merchant);
				}
				// Set only after the whole array parsed. A failure midway leaves size at -1 even
				// though pageList already holds the earlier merchants, and the failure branch of
				// the handler never reads msg.obj, so they are dropped.
				size = jsonObjs.length();
			}
		} catch (Exception e) {
			Log.i("TAG", "" + e.getMessage());
			size = -1;
		}
		return size;
	}

	/**
	 * Background query; the outcome is judged from the whole list, not just this page, so an empty
	 * later page reports "all loaded" rather than "no rankings". The page goes to the handler in
	 * msg.obj, with the loadNo the thread was created under in msg.arg1.
	 */
	class QueryMerchantThread extends Thread {
		/**
		 * Captured when the thread object is constructed on the main thread, not when run starts,
		 * so a tab tapped in between still marks this result stale.
		 */
		private int no = loadNo;

		public void run() {
			try {
				List<Merchant> pageList = new ArrayList<Merchant>();
				int infoSize = getMerchantOrderList(pageList);
				Message message = new Message();
				message.obj = pageList;
				message.arg1 = no;
				if (infoSize < 0) {
					message.what = 4;
				} else if (null != merchantList && merchantList.size() + pageList.size() > 0) {
					if (infoSize <= 0) {
						message.what = 2;
					} else {
						message.what = 1;
					}
				} else {
					message.what = 3;
				}
				handler.sendMessage(message);
			} catch (Exception e) {
				Log.e("TAG",
						"MerchantOrderListActivity-queryMerchant"
								+ e.getMessage());
			}
		}
	}

	/**
	 * 改变颜色
	 */
	private void changeColor(int index) {
		// Gives the chosen tab's text the highlight color and the other three black; index 1 to 4
		// follows the tab order used in onCreate, and any other index changes nothing.
		switch (index) {
		case 1:
			merchantActivityView.setTextColor(0xFFFF4F27);
			productView.setTextColor(0xFF000000);
			buyView.setTextColor(0xFF000000);
			merchantValuateView.setTextColor(0xFF000000);
			break;
		case 2:
			merchantActivityView.setTextColor(0xFF000000);
			productView.setTextColor(0xFFFF4F27);
			buyView.setTextColor(0xFF000000);
			merchantValuateView.setTextColor(0xFF000000);
			break;
		case 3:
			merchantActivityView.setTextColor(0xFF000000);
			productView.setTextColor(0xFF000000);
			buyView.setTextColor(0xFFFF4F27);
			merchantValuateView.setTextColor(0xFF000000);
			break;
		case 4:
			merchantActivityView.setTextColor(0xFF000000);
			productView.setTextColor(0xFF000000);
			buyView.setTextColor(0xFF000000);
			merchantValuateView.setTextColor(0xFFFF4F27);
			break;
		default:
			break;
		}
	}

	private void startMove(View v) {
		// Sets the layout's mIsStop flag, then blocks the main thread in join until the previous
		// thread's doWork returns, so two animation threads from here never overlap.
		stopThread();
		mThread = new myThread(v);
		mThread.start();
	}

	private void stopThread() {
		if (null != mThread)
			try {
				layout.mIsStop = true;
				mThread.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Runs the layout's doWork for the tapped tab view off the main thread.
	 */
	class myThread extends Thread {
		private View mView;

		public myThread(View v) {
			this.mView = v;
		}

		public void run() {
			layout.doWork(this.mView);
		}
	}
}

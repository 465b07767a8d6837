/*
 * Shows a paged list of merchants fetched from a URL that the starting intent supplies, and opens
 * a merchant's details when a row is tapped. onCreate builds the list with a footer and starts the
 * first fetch, and later fetches start when scrolling comes to rest. Each fetch runs on a
 * QueryMerchantThread, which calls getSearchList for one page and sends the handler a result code.
 * The handler then appends rows and updates the paging state on the main thread. The loadFlag and
 * page fields are shared by all three: loadFlag keeps a second fetch from starting, and page moves
 * on only when rows arrive and paging continues.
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

import com.jalsatix.app.android.adapter.MerchantListAdapter;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSerchListByBrandIdActivity extends Activity {

	/**
	 * Base query URL taken from the intent; getSearchList appends "&pageIndex=" to it, so it is
	 * expected to carry a query string already.
	 */
	private String merchantSerchUrl;
	private View merchantSerchListLoading;
	private ListView merchantSerchListView;
	private MerchantListAdapter merchantAdapter;
	private List<Merchant> merchantList = new ArrayList<Merchant>();
	private String TAG = "MerchantSerchListByBrandIdActivity";
	private View footerView;
	private int lastItem=1;
	/**
	 * One-based page index sent with each fetch; only handler code 1 raises it, so a failed fetch
	 * (code 5) asks for the same page again.
	 */
	private int page = 1;
	/**
	 * True while a new fetch may start; it is cleared before each fetch and set again only by
	 * codes 1 and 5, so an idle scroll cannot start a second fetch while one is running.
	 */
	private boolean loadFlag = true;

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * change views and merchantList.
	 */
	private Handler handler = new Handler() {

		// Codes: 1 means a page was appended and more may follow, 2 means no new rows, 3 means an
		// empty result, 4 means fewer than 10 rows in total, so loading stops, and 5 means the
		// load failed, so scrolling tries again.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 1:当前处理的数据是新更新的数据
			// 2:当前处理的数据是已加载过数据
			// 3:该品牌下没有数据
			// 5:加载失败
			case 1:
				merchantSerchListLoading.setVisibility(View.GONE);
				merchantList.addAll((List<Merchant>) msg.obj);
				merchantAdapter.notifyDataSetChanged();
				loadFlag = true;
				page = page+1;
				break;
			case 2:
				merchantSerchListLoading.setVisibility(View.GONE);
				// Nothing adds the footer back, and loadFlag stays false, so codes 2, 3 and 4 end
				// paging for the life of this activity.
				merchantSerchListView.removeFooterView(footerView);
				loadFlag = false;
				Toast.makeText(MerchantSerchListByBrandIdActivity.this, "已加载全部数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				merchantSerchListLoading.setVisibility(View.GONE);
				merchantSerchListView.removeFooterView(footerView);
				Toast.makeText(MerchantSerchListByBrandIdActivity.this, "无搜索结果,改变搜索条件试试",
						Toast.LENGTH_SHORT).show();
				loadFlag = false;
				break;
			case 4:
				merchantList.addAll((List<Merchant>) msg.obj);
				merchantAdapter.notifyDataSetChanged();
				merchantSerchListLoading.setVisibility(View.GONE);
				merchantSerchListView.removeFooterView(footerView);
				loadFlag = false;
				break;
			case 5:
				merchantSerchListLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantSerchListByBrandIdActivity.this, "网络连接失败,请重试.",
						Toast.LENGTH_SHORT).show();
				// page is left unchanged, so the next idle scroll requests the same page again.
				loadFlag = true;
			}

			super.handleMessage(msg);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.merchant_serch_list);

		this.merchantSerchUrl = getIntent().getStringExtra("merchantSerchUrl");

		this.merchantSerchListView = (ListView) this
				.findViewById(R.id.merchantSerchList);
		this.merchantSerchListLoading = this
				.findViewById(R.id.merchantSerchListLoading);
		this.merchantSerchListLoading.setVisibility(View.VISIBLE);

		//添加页脚
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		// Passing false makes the footer unselectable, so clicks reach onItemClick only for
		// merchant rows and position indexes merchantList directly.
		merchantSerchListView.addFooterView(footerView, null, false);

		this.merchantAdapter = new MerchantListAdapter(this, merchantList);
		
		this.merchantSerchListView.setAdapter(merchantAdapter);
		
		//监听ListView滚动
		this.merchantSerchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fetch starts only when scrolling stops, while the adapter reports fewer than
				// 100 items and no fetch is pending; from 100 items on, scrolling only removes the
				// footer.
				if (merchantAdapter.getCount() < 100) {
					// scrollState状态
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (loadFlag) {
							loadFlag = false;
							QueryMerchantThread queryMerchant = new QueryMerchantThread();
							queryMerchant.start();
						}
					}
				}
				
				//显示100以上数据，弹出页底部
				if (merchantAdapter.getCount() >= 100) {
					merchantSerchListView.removeFooterView(footerView);
				}
				
			}
		});

		merchantSerchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Merchant merchant = merchantList.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("merchant", merchant);
				intent.putExtras(bundle);
				intent
						.setClass(MerchantSerchListByBrandIdActivity.this,
								MerchantInfoActivity.class);
				startActivity(intent);
			}
		});

		loadFlag = false;// 第一页加载中,滚动不再重复加载
		QueryMerchantThread queryMerchant = new QueryMerchantThread();
		queryMerchant.start();
	}

	class QueryMerchantThread extends Thread  {
		@Override
		public void run() {
			try {
				// Runs off the main thread and parses the page into its own list, which the
				// handler adds to the list the adapter reads; results reach the UI only through the handler.
				List<Merchant> pageList = new ArrayList<Merchant>();
				int objInsert = getSearchList(pageList);
				Message m = new Message();
				m.obj = pageList;
				// The rows already shown plus the rows just fetched pick the code. With 8 rows on
				// the first page, listSize is 8 and code 4 ends paging; with 10 rows, code 1 keeps
				// it going. A later empty page leaves listSize at 10 with objInsert 0, which gives
				// code 2, and an empty first page gives listSize 0 and code 3.
				int listSize = merchantList.size() + pageList.size();
				if (objInsert < 0) {
					m.what = 5;
				}
				else if(merchantList != null&&listSize > 0) {
					if (listSize < 10) {
						m.what = 4;
					}
					else {
						// objInsert can only be 0 here, since negative values were turned into
						// code 5 above.
						if(objInsert <= 0) {
							loadFlag = false;
							m.what = 2;
						} else {
							m.what = 1;
						}
					}
				}
				else {
					m.what = 3;
				}

				// getSearchList catches its own failures (reported as 5), so a message is sent
				// for every fetch.
				handler.sendMessage(m);
				
			} catch (Exception e) {
				
			}
			}
	}

	/**
	 * Fetches merchantSerchUrl as GBK, adds the parsed merchants to pageList, and returns the entry
	 * count, or -1 on a null response or any exception.
	 */
	private int getSearchList(List<Merchant> pageList) {
		// Every failure below is logged and ends at return -1; MalformedURLException and
		// ProtocolException come before IOException because they extend it, and Java rejects a
		// catch clause that an earlier one already covers.
		try {
			// With page 2 this requests the intent's URL followed by &pageIndex=2; the response is
			// decoded as GBK and must be a JSON array.
			String sUrl = merchantSerchUrl + "&pageIndex=" + page;
			String sJson = HttpUtil.getStringFromUrl(sUrl, "GBK");
			if (sJson != null) {
				JSONArray jArray = new JSONArray(sJson);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject oOne = jArray.getJSONObject(i);
					// A missing key makes getString throw, so the page returns -1, and code 5
					// discards any entries already added to pageList.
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
						// A non-numeric id ends parsing of this page, which then counts as
						// failed.
						merchant.setId(Integer.valueOf(iId));
						merchant.setName(sName==null?"":sName);
						merchant.setIsRecommed(sIsRecommed);
						// A non-numeric productNum also fails the page here.
						merchant.setProductSum(Integer
								.valueOf(iProductSum == null ? "0" : iProductSum));
						merchant.setPhone(sPhone==null?"":sPhone);
						merchant.setReputation(sReputation==null?"0":sReputation);
						merchant.setCooperationYear(sCooperationYear == null ? "1" : sCooperationYear);
						merchant.setRefPerson(sRefPerson==null?"":sRefPerson);
						merchant.setAddress(sAddress==null?"":sAddress);
						merchant.setMainProduct(sMainProduct == null ? ""
								: sMainProduct);
						merchant.setMainPage(sMainPage);
						pageList.add(merchant);

					}
				}
				
				// This counts array entries rather than merchants added; the caller only checks
				// whether the value is negative, zero or positive.
				return jArray.length();
			}

		} catch (NumberFormatException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (MalformedURLException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (ProtocolException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}

		// Also reached when the response is null, which the caller treats the same as an
		// exception.
		return -1;

	}

}

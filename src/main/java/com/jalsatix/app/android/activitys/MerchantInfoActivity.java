/*
 * Shows one merchant, passed in the launching Intent, as a header above a paged list of that
 * merchant's products, with pages fetched over HTTP on worker threads. onCreate fills the header,
 * draws the reputation icons, wires the scroll and click listeners and starts the first load. Each
 * QueryMerchantProductThread calls getProductList, which parses one page into a fresh list, then
 * posts a message whose code tells the UI-thread handler how to merge the page and whether loading
 * may go on. loadFlag, shared by the scroll listener and the handler, keeps one load running at a
 * time. onDestroy recycles the bitmaps cached by the adapter.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.MerchantInfoListAdapter;
import com.jalsatix.app.android.model.Merchant;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantInfoActivity extends Activity {
	// 当前屏幕视图UI中最后一个item的数量，用于判断是否滑动到最底端
	private int lastItem;
	// 该标记用于判断该商家的商品列表子线程是否可以执行，true表示可执行，默认为true，false表示不可执行
	// 以控制不同的触发条件下只执行一次子线程
	private boolean loadFlag = true;
	// 当前商家
	private Merchant merchant;
	// 商家商品显示
	private ListView productListView;
	// 商家商品列表适配器
	private MerchantInfoListAdapter merchantInfoAdaper;
	// 商家商品列表页脚布局
	private View merchantListFooterView;
	// 商家信息布局
	private View merchantInfoHeaderView;
	// 商家商品列表对象
	private List<Product> merchantProductList = new ArrayList<Product>();
	private TextView nameTextView;
	private TextView yearTextView;
	private TextView adddressTextView;
	private TextView personTextView;
	private TextView phoneTextView;
	private TextView mobileTextView;
	/**
	 * Page index sent as pageIndex. The handler raises it only for codes 1 and 2, so after a
	 * failure (code 5) the next scroll asks for the same page again.
	 */
	private int page = 1;

	/**
	 * This handler is created in onCreate on the UI thread, so view and adapter updates from the
	 * loader thread are applied here rather than on the worker, and the page it parsed (msg.obj) is
	 * added to the list here.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 means a page with products arrived and at least 10 are now shown, so more
			// pages may follow.
			case 1:
				merchantProductList.addAll((List<Product>) msg.obj);
				// 隐藏商品列表页脚布局
				merchantListFooterView.setVisibility(View.GONE);
				// 重新提醒UI进行数据更新
				merchantInfoAdaper.notifyDataSetChanged();
				// 所有子线程标记设为true
				loadFlag = true;
				page++;
				break;
			// Code 2 means this request returned no products while 10 or more are already shown,
			// so the list is treated as complete.
			case 2:
				// 删除页脚
				productListView.removeFooterView(merchantListFooterView);
				// 所有子线程标记设为false
				loadFlag = false;
				Toast.makeText(MerchantInfoActivity.this, "已加载全部数据",
						Toast.LENGTH_SHORT).show();
				page++;
				break;
			// Code 3 means both the shown list and this page are empty.
			case 3:
				loadFlag = false;
				productListView.removeFooterView(merchantListFooterView);
				Toast.makeText(MerchantInfoActivity.this, "该商家暂无商品出售",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 4 means fewer than 10 products in total: the page is shown and loading stops.
			// For example, a first page of 6 products ends here.
			case 4:
				merchantProductList.addAll((List<Product>) msg.obj);
				// 重新提醒UI进行数据更新
				merchantInfoAdaper.notifyDataSetChanged();
				loadFlag = false;
				productListView.removeFooterView(merchantListFooterView);
				break;
			case 5:
				// 加载失败，保留已显示的商品，再次滑动到底部即可重试
				merchantListFooterView.setVisibility(View.GONE);
				loadFlag = true;
				Toast.makeText(MerchantInfoActivity.this, "网络连接失败,请重试.",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		Bundle bundle = getIntent().getExtras();
		// 获取当前商家
		if (bundle != null) {
			this.merchant = (Merchant) bundle.get("merchant");
			if (merchant == null) {
				Log.e("TAG", "商家信息为空");
				return;
			}
		}
		// 设置商家信息布局
		LayoutInflater inflater = getLayoutInflater();
		merchantInfoHeaderView = inflater.inflate(R.layout.merchant_info_header,
				null);
		nameTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_name);
		yearTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_year);
		phoneTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_phone);
		adddressTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_address);
		personTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_person);
		mobileTextView = (TextView) merchantInfoHeaderView
				.findViewById(R.id.merchant_info_mobile);
		// 设置listview
		productListView = (ListView) findViewById(R.id.merchant_info_listview);
		// The header takes list position 0, which is why the item click listener subtracts one.
		// Header and footer are both added before setAdapter.
		productListView.addHeaderView(merchantInfoHeaderView);
		
		// 电话字段以空格分隔固定电话和手机号
		String phone=merchant.getPhone();
		// The literal text "null" counts as no phone. Splitting on a space turns "010-1234
		// 13800000000" into a landline and a mobile. A single part goes only to the phone view,
		// and any parts after the second are dropped.
		if(!"null".equals(phone)&&null!=phone&&phone.length()>0){
			String[] phoneArray = phone.split(" ");
		    if(phoneArray.length==1){
		    	phoneTextView.setText(merchant.getPhone());
		    }else if(phoneArray.length>=2){
		    	phoneTextView.setText(phoneArray[0]);
		    	mobileTextView.setText(phoneArray[1]);
		    }
		}
		this.nameTextView.setText(this.merchant.getName());
		this.yearTextView
				.setText("合作年份: " + this.merchant.getCooperationYear() + "年");
		this.adddressTextView.setText(this.merchant.getAddress());
		this.personTextView.setText("联 系 人：" + this.merchant.getRefPerson());
		// 点击商家名称，打开商家主页
		nameTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri uri = Uri.parse(merchant.getMainPage());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// 点击电话号码，若为有效号码则拨号
		phoneTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The pattern needs digits, an optional single hyphen, then digits, so at least
				// two digits. Text with spaces or letters opens no dialer.
				if (phoneTextView.getText().toString().matches(
						"[0-9]+[-]?[0-9]+")) {
					Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phoneTextView.getText()));
					startActivity(callPhone);
				}
			}

		});
		mobileTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mobileTextView.getText().toString().matches(
						"[0-9]+[-]?[0-9]+")) {
					Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mobileTextView.getText()));
					startActivity(callPhone);
				}
			}
		});
		// 设置商家商品列表布局
		merchantListFooterView = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		// 添加页脚加载效果
		productListView.addFooterView(merchantListFooterView, null, false);
		// 设置商家星级
		LinearLayout merchantStarView = (LinearLayout) merchantInfoHeaderView.findViewById(R.id.merchant_star);
		// The reputation must be a numeric string, or Integer.valueOf throws here.
		int repuationPoint = Integer.valueOf(this.merchant.getReputation());
		// Each sun is worth 750, each moon 150 and each star 30. For 1000: 1000/750 gives 1 sun,
		// the remaining 250/150 gives 1 moon, and the remaining 100/30 gives 3 stars. The leftover
		// 10 is not drawn.
		int sunNum = repuationPoint / 750;
		int moonNum = (repuationPoint - sunNum * 750) / 150;
		int starNum = (repuationPoint - sunNum * 750 - moonNum * 150) / 30;
		for (int i = 0; i < sunNum; i++) {
			ImageView sunImageView = new ImageView(this);
			sunImageView.setImageResource(R.drawable.sun);
			sunImageView.setScaleType(ImageView.ScaleType.CENTER);
			merchantStarView.addView(sunImageView);
		}
		for (int i = 0; i < moonNum; i++) {
			ImageView moonImageView = new ImageView(this);
			moonImageView.setImageResource(R.drawable.moon);
			moonImageView.setScaleType(ImageView.ScaleType.CENTER);
			merchantStarView.addView(moonImageView);
		}
		for (int i = 0; i < starNum; i++) {
			ImageView starImageView = new ImageView(this);
			starImageView.setImageResource(R.drawable.star);
			starImageView.setScaleType(ImageView.ScaleType.CENTER);
			merchantStarView.addView(starImageView);
		}
		merchantInfoAdaper = new MerchantInfoListAdapter(
				MerchantInfoActivity.this, merchantProductList);
		productListView.setAdapter(merchantInfoAdaper);
		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断是否已经滑动到底部
				lastItem = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 商品达到100条时不再加载，删除页脚
				if (merchantInfoAdaper.getCount() < 100) {
					// 商品列表最后一条显示完毕则加载下一页
					if (lastItem >= merchantInfoAdaper.getCount() + 1) {
						// 判断是否滑动到底部
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (loadFlag) {
								// The flag is cleared before the thread starts, so further idle
								// events cannot start a second load. The handler sets it back to
								// true only for codes 1 and 5.
								loadFlag = false;
								// 显示页脚加载效果
								merchantListFooterView
										.setVisibility(View.VISIBLE);
								// 加载当前商家商品列表子线程
								QueryMerchantProductThread thread = new QueryMerchantProductThread();
								thread.start();
							}
						}
					}
				} else {
					productListView.removeFooterView(merchantListFooterView);
				}

			}
		});
		// 为每一项按钮添加监听器
		productListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 第0项为商家信息头部
						if (position > 0) {
							Intent intent = new Intent(
									MerchantInfoActivity.this,
									ProductInfoActivity.class);
							Bundle bundle = new Bundle();
							Product productTemp = merchantProductList
									.get(position - 1);
							bundle.putSerializable("product", productTemp);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
		// 开始加载商家商品列表子线程
		loadFlag = false;
		QueryMerchantProductThread thread = new QueryMerchantProductThread();
		thread.start();
	}

	class QueryMerchantProductThread extends Thread {
		@Override
		public void run() {
			try {
				// Each request fills its own list. merchantProductList itself is only added to in
				// the handler on the UI thread; here its size is just read.
				List<Product> pageList = new ArrayList<Product>();
				int count = getProductList(pageList);
				Message msg = new Message();
				msg.obj = pageList;
				// 根据已加载商品数和本次返回数确定消息类型，-1为加载失败
				if (count < 0) {
					msg.what = 5;
				} else if (merchantProductList != null && merchantProductList.size() + pageList.size() > 0) {
					if (merchantProductList.size() + pageList.size() >= 10) {
						if (count > 0) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
					} else {
						msg.what = 4;
					}
				} else {
					msg.what = 3;
				}
				MerchantInfoActivity.this.handler.sendMessage(msg);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the number of entries in the JSON array for the current page, counting any null
	 * entries that are skipped. Returns -1 when the response is null or any exception occurs.
	 */
	private int getProductList(List<Product> pageList) {
		String url = "http://api.shop-portal.example/android/getHotProductBycompanyId.do?companyId="
				+ merchant.getId() + "&pageIndex=" + page;
		int productRecord = 0;
		try {
			// The response body is decoded as GBK.
			String resultJsonStr = HttpUtil.getStringFromUrl(url, "GBK");
			if (null == resultJsonStr) {
				return -1;
			} else {
				JSONArray productArray = new JSONArray(resultJsonStr);
				if (productArray.length() > 0) {
					productRecord = productArray.length();
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject productJsonObj = productArray
								.getJSONObject(i);
						if (null != productJsonObj) {
							// These casts need the fields to be JSON strings. A numeric value
							// throws ClassCastException, which the catch turns into -1.
							String id = (String) productJsonObj.get("id");
							String name = (String) productJsonObj.get("name");
							String price = (String) productJsonObj.get("price");
							String imageUrl = productJsonObj.getString("image");
							String mainInfo = productJsonObj
									.getString("maininfo");
							Product product = new Product();
							product.setId(Integer.valueOf(id));
							product.setName(name);
							// The fraction is cut off, so "12.50" becomes "12".
							if (price.indexOf(".") > -1) {
								price = price.substring(0, price.indexOf("."));
							}
							// "0".endsWith(price) is true for "0" and for an empty string, so
							// "0.00" (trimmed to "0") shows the no-price text.
							if ("0".endsWith(price)) {
								price = "暂无报价";
							}
							product.setPrice(price);
							product.setImageUrl(imageUrl);
							if (null != mainInfo && mainInfo.length() > 0) {
								// Only the first two lines of maininfo are kept, each with its li
								// tags removed.
								String[] summary = mainInfo.split("\n");
								if (summary.length == 1) {
									product.setSummary1(summary[0].replace(
											"</li>", "").replace("<li>", ""));
								} else if (summary.length >= 2) {
									product.setSummary1(summary[0].replace(
											"</li>", "").replace("<li>", ""));
									product.setSummary2(summary[1].replace(
											"</li>", "").replace("<li>", ""));
								}
							} else {
								product.setSummary1("暂无简介");
							}
							pageList.add(product);
						}
					}
				}
				return productRecord;
			}
		} catch (Exception e) {
			// Any parse or network failure returns -1. Products already parsed from this page are
			// not shown.
			Log.i("TAG", "" + e.getMessage());
			return -1;
		}
	}

	@Override
	protected void onDestroy() {
		// The cache is cleared before the superclass teardown.
		clearCache();
		super.onDestroy();
	}

	private void clearCache() {
		// The adapter is null when onCreate returned early for a missing merchant.
		if (merchantInfoAdaper == null) {
			return;
		}
		Set<String> set = merchantInfoAdaper.imageCacheMap.keySet();
		//遍历set，清除缓存中所有Bitmap
		for (String productIamgeUrl : set) {
			// A null key is skipped. Each other key's bitmap is recycled before the map is
			// emptied.
			if (productIamgeUrl != null) {
				Bitmap bitmap = merchantInfoAdaper.imageCacheMap
						.get(productIamgeUrl);
				bitmap.recycle();
			}
		}
		// Clearing the map drops the references to the recycled bitmaps.
		merchantInfoAdaper.imageCacheMap.clear();
	}
}

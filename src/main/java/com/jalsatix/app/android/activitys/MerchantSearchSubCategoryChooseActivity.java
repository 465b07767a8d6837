/*
 * Loads the sub categories of one category from the "subCategoryUrl" extra and returns the tapped
 * one. onCreate binds an adapter to an empty productCategoryList, then starts a worker. The worker
 * parses the response into a fresh pageList and posts it as the message object, with what set to
 * REFRESH when entries were found and 2 otherwise. On the main thread, REFRESH appends the entries
 * and notifies the adapter, while 2 shows a toast, and both hide the progress bar. A tap returns
 * the entry under "productSubCategory" with result code 22.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.MerchantSearchOptionChooseAdapter;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品小类选择页面
 */
public class MerchantSearchSubCategoryChooseActivity extends Activity {
	private TextView merchantSerchChooseTop;
	public static final int REFRESH = 1;
	private List<ProductCategory> productCategoryList = new ArrayList<ProductCategory>();
	private ListView MerchantSearchOptionChooseListView;
	private MerchantSearchOptionChooseAdapter merchantSearchOptionChooseAdapter;
	private ProgressBar merchantSearchChooseLoading;
	/**
	 * This is overwritten for each parsed entry and ends holding the last one. The caller reads
	 * only pageList.
	 */
	private ProductCategory productCategory;
	private String subCategoryUrl;
	/**
	 * This log tag is used both for the URL logged before each request and for parse or network
	 * errors.
	 */
	private String tag = "MerchantSearchSubCategoryChooseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_serch_option_choose);
		merchantSerchChooseTop = (TextView) findViewById(R.id.merchantSerchChooseTop);
		String title = getIntent().getStringExtra("title");
		merchantSerchChooseTop.setText(title);
		subCategoryUrl = getIntent().getStringExtra("subCategoryUrl");
		MerchantSearchOptionChooseListView = (ListView) findViewById(R.id.merchantSerchChooseListView);
		// The adapter is bound to this list instance before loading. The worker parses into its
		// own list, and REFRESH adds that to this one and notifies. A replaced list would leave the
		// adapter showing the old one.
		productCategoryList = new ArrayList<ProductCategory>();
		merchantSearchOptionChooseAdapter = new MerchantSearchOptionChooseAdapter(
				MerchantSearchSubCategoryChooseActivity.this,
				productCategoryList);
		MerchantSearchOptionChooseListView
				.setAdapter(merchantSearchOptionChooseAdapter);
		MerchantSearchOptionChooseListView
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes productCategoryList, the same instance the adapter was
						// bound to in onCreate.
						ProductCategory pc = productCategoryList.get(position);
						Intent intent = new Intent();
						intent.putExtra("productSubCategory", pc);
						// The search screen accepts a sub category only when request 21 comes back
						// with this code 22. It then builds its brand URL from this entry's id.
						setResult(22, intent);
						finish();
					}
				});
		merchantSearchChooseLoading = (ProgressBar) findViewById(R.id.merchantSerchLoading);
		merchantSearchChooseLoading.setVisibility(View.VISIBLE);
		new Thread(new LoadMerchantOptionValueThread()).start();
	}

	/**
	 * Runs on the worker thread and expects {"catalogs":[{"id":"...","name":"..."}]}, with each id
	 * a numeric string. Any exception stops the loop and keeps the entries added so far in pageList.
	 */
	private void getProductSubCategory(List<ProductCategory> pageList) {
		try {
			Log.i(tag, subCategoryUrl);
			// A null result skips parsing and leaves pageList empty, which the worker reports with
			// code 2.
			String result = HttpUtil.getStringFromUrl(subCategoryUrl, null);
			if (result != null) {
				JSONObject parseObject = new JSONObject(result);
				JSONArray paramArray = parseObject.getJSONArray("catalogs");
				for (int i = 0; i < paramArray.length(); i++) {
					JSONObject object = paramArray.getJSONObject(i);
					String subCategoryName = object.getString("name");
					int id = Integer.parseInt(object.getString("id"));
					productCategory = new ProductCategory(id, subCategoryName,
							0);
					pageList.add(productCategory);
				}
			}
		} catch (Exception e) {
			Log.e(tag, "" + e.getMessage());
		}
	}

	class LoadMerchantOptionValueThread implements Runnable {
		public void run() {
			// Because this list is local to the run, the worker never changes productCategoryList.
			// Only the main thread adds to that list.
			List<ProductCategory> pageList = new ArrayList<ProductCategory>();
			getProductSubCategory(pageList);
			Message message = new Message();
			// The list is attached even when it is empty, but only the REFRESH case reads it.
			message.obj = pageList;
			if (pageList.size() > 0) {
				message.what = REFRESH;
			} else {
				// 2 is the failure code matched by case 2 below. Both an empty catalogs array and
				// a failed request end here.
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// The items parsed off the UI thread are added here, and this call makes the list
				// view re-read them.
				productCategoryList.addAll((List<ProductCategory>) msg.obj);
				merchantSearchOptionChooseAdapter.notifyDataSetChanged();
				merchantSearchChooseLoading.setVisibility(View.GONE);
				break;
			// Nothing is added on failure, so the list stays empty and has no rows to tap.
			case 2:
				merchantSearchChooseLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantSearchSubCategoryChooseActivity.this,
						"网络连接失败,请重试.", Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}

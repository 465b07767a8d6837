/*
 * Loads a brand list from the URL in the "brandUrl" extra and returns the tapped brand to the
 * caller. onCreate sets the title from the "title" extra, shows the progress bar and starts
 * LoadMerchantOptionValueThread. That worker calls getProductBrand to fill productCategoryList,
 * then posts REFRESH if the list holds entries and FAIL if it does not. The handler runs on the
 * main thread and either binds the list or shows a toast, hiding the progress bar in both cases. A
 * tap sends the entry back under "brand" with result code 32.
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
 * 品牌选择页面
 */
public class MerchantSearchBrandChooseActivity extends Activity {
	private TextView merchantSerchChooseTop;
	private ProductCategory productCategory;
	private String brandUrl;
	/**
	 * These are the message codes shared by the worker and the handler. REFRESH means at least one
	 * brand was parsed, and FAIL covers both an empty response and a failed request.
	 */
	private final int REFRESH = 1;
	private final int FAIL = 2;
	private List<ProductCategory> productCategoryList = new ArrayList<ProductCategory>();
	private ListView MerchantSearchOptionChooseListView;
	private MerchantSearchOptionChooseAdapter merchantSearchOptionChooseAdapter;
	private ProgressBar merchantSearchChooseLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_serch_option_choose);
		merchantSerchChooseTop = (TextView) findViewById(R.id.merchantSerchChooseTop);
		String title = getIntent().getStringExtra("title");
		merchantSerchChooseTop.setText(title);
		brandUrl = getIntent().getStringExtra("brandUrl");
		MerchantSearchOptionChooseListView = (ListView) findViewById(R.id.merchantSerchChooseListView);
		MerchantSearchOptionChooseListView
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes productCategoryList, which is the list the adapter was
						// built from in the REFRESH case.
						ProductCategory brand = productCategoryList
								.get(position);
						Intent intent = new Intent();
						intent.putExtra("brand", brand);
						// The search screen accepts a brand only when request 31 comes back with
						// this code 32.
						setResult(32, intent);
						finish();
					}
				});
		merchantSearchChooseLoading = (ProgressBar) findViewById(R.id.merchantSerchLoading);
		merchantSearchChooseLoading.setVisibility(View.VISIBLE);
		new Thread(new LoadMerchantOptionValueThread()).start();
	}

	/**
	 * Parses a body like {"brands":[{"id":"7","name":"..."}]}. Each id is read as a string and
	 * parsed, so "7" becomes 7. A non-numeric id throws and ends the loop, and entries added
	 * before it stay in the list. A null body adds nothing, which the worker then reports as FAIL.
	 */
	private void getProductBrand() {
		try {
			String result = HttpUtil.getStringFromUrl(brandUrl, null);
			if (result != null) {
				JSONObject parseObject = new JSONObject(result);
				JSONArray paramArray = parseObject.getJSONArray("brands");
				for (int i = 0; i < paramArray.length(); i++) {
					JSONObject object = paramArray.getJSONObject(i);
					String subCategoryName = object.getString("name");
					int id = Integer.parseInt(object.getString("id"));
					productCategory = new ProductCategory(id, subCategoryName,
							0);
					productCategoryList.add(productCategory);
				}
			}
		} catch (Exception e) {
			Log.e("MerchantSearchBrandChooseActivity", "" + e.getMessage());
		}
	}

	class LoadMerchantOptionValueThread implements Runnable {
		public void run() {
			// The list is filled before the size check so that the check sees every parsed entry.
			getProductBrand();
			Message message = new Message();
			if (productCategoryList.size() > 0) {
				message.what = REFRESH;
			} else {
				message.what = FAIL;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * This handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				merchantSearchOptionChooseAdapter = new MerchantSearchOptionChooseAdapter(
						MerchantSearchBrandChooseActivity.this,
						productCategoryList);
				MerchantSearchOptionChooseListView
						.setAdapter(merchantSearchOptionChooseAdapter);
				merchantSearchChooseLoading.setVisibility(View.GONE);
				break;
			case FAIL:
				merchantSearchChooseLoading.setVisibility(View.GONE);
				Toast.makeText(MerchantSearchBrandChooseActivity.this, "网络连接失败,请重试.",
						Toast.LENGTH_LONG).show();
				break;
			}
			// This runs after either case, including codes that are not matched.
			super.handleMessage(msg);
		}
	};
}

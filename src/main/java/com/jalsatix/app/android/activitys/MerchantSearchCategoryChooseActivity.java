/*
 * Lists product categories from ProductCategoryUtil and returns the tapped one. onCreate sets the
 * title, shows the progress bar and starts a worker. The worker replaces productCategoryList with
 * ProductCategoryUtil.getProductCategoryList() and always posts REFRESH. The main-thread handler
 * then binds the list and hides the progress bar. A tap returns the entry under "productCategory"
 * with result code 2, which the search screen checks against request 1.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsatix.app.android.adapter.MerchantSearchOptionChooseAdapter;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品大类选择页面
 */
public class MerchantSearchCategoryChooseActivity extends Activity {
	private TextView merchantSerchChooseTop;
	/**
	 * This is the only message code used here. No failure message is posted, so the progress bar
	 * is hidden no matter how many entries come back.
	 */
	public static final int REFRESH = 1;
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
		MerchantSearchOptionChooseListView = (ListView) findViewById(R.id.merchantSerchChooseListView);
		MerchantSearchOptionChooseListView
				.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter is set only after the worker's assignment, so position
						// indexes the same list the adapter shows.
						ProductCategory productCategory = productCategoryList
								.get(position);
						Intent intent = new Intent();
						intent.putExtra("productCategory", productCategory);
						// The search screen reads "productCategory" only when this code 2 answers
						// request 1.
						setResult(2, intent);
						finish();
					}
				});
		merchantSearchChooseLoading = (ProgressBar) findViewById(R.id.merchantSerchLoading);
		merchantSearchChooseLoading.setVisibility(View.VISIBLE);
		new Thread(new LoadMerchantOptionValueThread()).start();
	}

	class LoadMerchantOptionValueThread implements Runnable {
		public void run() {
			// The field is replaced, not filled. Because the adapter is built later in the
			// handler, it wraps this new list.
			productCategoryList = ProductCategoryUtil.getProductCategoryList();
			Message message = new Message();
			message.what = REFRESH;
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				merchantSearchOptionChooseAdapter = new MerchantSearchOptionChooseAdapter(
						MerchantSearchCategoryChooseActivity.this,
						productCategoryList);
				MerchantSearchOptionChooseListView
						.setAdapter(merchantSearchOptionChooseAdapter);
				merchantSearchChooseLoading.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

}

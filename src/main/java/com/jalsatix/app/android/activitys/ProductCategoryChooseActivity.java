/*
 * Shows a list of option values for advanced search and returns the one tapped to the caller.
 * onCreate binds an adapter to optionValueList and starts LoadProductAdvanceOptionValueThread,
 * which only posts REFRESH to the handler. The handler then refreshes the adapter and hides the
 * progress bar on the UI thread. A tap finishes the activity with result code 2, carrying the
 * tapped Option and the option field as extras.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalsatix.app.android.adapter.ProductAdvanceOptionChooseAdapter;
import com.jalsatix.app.android.model.Option;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryChooseActivity extends Activity {
	
	/**
	 * Message code the loader thread posts to the handler.
	 */
	public static final int REFRESH = 0x001;
	private ListView productAdvancedOptionChooseListView;
	private ProgressBar productAdvancedChooseLoading;
	private List<Option> optionValueList;//结果类型数据
	private ProductAdvanceOptionChooseAdapter productAdvanceOptionChooseAdapter;
	private Option option = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_advanced_option_choose);
		productAdvancedOptionChooseListView = (ListView) findViewById(R.id.productAdvancedOptionChooseListView);
		optionValueList = new ArrayList<Option>();
		productAdvanceOptionChooseAdapter = new ProductAdvanceOptionChooseAdapter(
				this, optionValueList);
		productAdvancedOptionChooseListView
				.setAdapter(productAdvanceOptionChooseAdapter);
		productAdvancedOptionChooseListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list has no header or footer, so position indexes optionValueList
						// directly.
						Option optionValue = optionValueList.get(position);
						Intent intent = new Intent();
						intent.putExtra("optionValue", optionValue);
						intent.putExtra("option", option);
						ProductCategoryChooseActivity.this.setResult(2, intent);
						ProductCategoryChooseActivity.this.finish();
						
					}
				});
		productAdvancedChooseLoading = (ProgressBar) findViewById(R.id.productAdvancedChooseLoading);
		// Runs off the UI thread; the list stays as first bound until REFRESH arrives.
		new Thread(new LoadProductAdvanceOptionValueThread()).start();
	}

	class LoadProductAdvanceOptionValueThread implements Runnable {
		@Override
		public void run() {
			// The handler was created on the UI thread, so this message is handled there.
			Message message = new Message();
			message.what = REFRESH;
			handler.sendMessage(message);
		}
	}

	// 更新界面的UI操作
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH:
				// Redraws the list from optionValueList and then hides the spinner.
				productAdvanceOptionChooseAdapter.notifyDataSetChanged();
				productAdvancedChooseLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}

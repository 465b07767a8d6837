/*
 * Entry screen for merchants and sales. A keyword typed in the search box opens the merchant
 * search list, or a toast asks for input when the box is empty. Three further entries open the
 * merchant directory by city, the merchant search form and the ranking screen. The back key is
 * handed to the parent activity.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 促销：关键字搜索商家，商家大全、商家搜索、排行榜
 */
public class SaleActivity extends Activity {
	private EditText saleSearchText;
	private Button saleSearchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_main);
		saleSearchText = (EditText) findViewById(R.id.saleSearchText);
		saleSearchButton = (Button) findViewById(R.id.saleSearchButton);
		saleSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the length is checked and the text is not trimmed, so input made only of
				// spaces still starts a search.
				if (saleSearchText.getText().toString().length() > 0) {
					Intent intent = new Intent(SaleActivity.this, MerchantSerchListActivity.class);
					// The keyword goes under the extra key "keyword", and the list screen has to
					// read the same key.
					intent.putExtra("keyword", saleSearchText.getText().toString());
					startActivity(intent);
				} else {
					Toast.makeText(SaleActivity.this, "请输入商家或产品名称进行搜索", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 商家大全
		findViewById(R.id.shangjiadaquan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SaleActivity.this, MerchantCityChooseActivity.class));
			}
		});
		// 商家搜索
		findViewById(R.id.shangjiasousuo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SaleActivity.this, MerchantSerchActivity.class));
			}
		});
		// 排行榜
		findViewById(R.id.paihangbang).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(SaleActivity.this, MerchantOrderSerchActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back is handled by the hosting parent activity
			return getParent().onKeyDown(keyCode, event);
		}
		// Keys other than back fall through to the normal Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}

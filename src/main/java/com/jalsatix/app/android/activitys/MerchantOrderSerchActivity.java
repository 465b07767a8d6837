/*
 * Lets the user reach merchant rankings either by typing a keyword, which opens a search list with
 * it, or by picking a category from a grid. Categories 211 and 117 go to a sub-category screen
 * first, and this screen stays open beneath it. Any other category opens the ranking list directly
 * and this screen finishes, so back returns past it.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductCategoryAdapter;
import com.jalsatix.app.android.customview.CustomGridView;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.util.List;

/**
 * 商家排行查询Activity
 * 
 */
public class MerchantOrderSerchActivity extends Activity {
	private EditText merchantOrderSearchText;
	private Button merchantOrderSearchButton;

	private List<ProductCategory> categoryList;
	private CustomGridView merchantOrderSearchGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_order_serch);
		merchantOrderSearchText = (EditText) this
				.findViewById(R.id.merchantOrderSearchText);
		merchantOrderSearchButton = (Button) this
				.findViewById(R.id.merchantOrderSearchButton);
		merchantOrderSearchButton
				.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty box shows a prompt instead of starting a search; the text is
						// not trimmed, so a single space still starts one.
						if (merchantOrderSearchText.getText().toString() != null
								&& merchantOrderSearchText.getText().toString()
										.length() > 0) {
							Intent intent = new Intent(
									MerchantOrderSerchActivity.this,
									MerchantSerchListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("keyword",
									merchantOrderSearchText.getText()
											.toString());
							intent.putExtras(bundle);
							MerchantOrderSerchActivity.this
									.startActivity(intent);
						} else {
							Toast.makeText(MerchantOrderSerchActivity.this,
									"请输入产品名称进行搜索", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Built once here; the grid click handler indexes this same list by position, so it must
		// stay the list the adapter shows.
		categoryList = ProductCategoryUtil.initProductCategoryList();
		merchantOrderSearchGridView = (CustomGridView) findViewById(R.id.merchantOrderSearchGridView);
		merchantOrderSearchGridView.setAdapter(new ProductCategoryAdapter(this,
				categoryList));
		merchantOrderSearchGridView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ProductCategory category = categoryList.get(position);
						// These are the two ids the sub-category screen has lists for. Either
						// target reads the category as a Serializable under the productCategory
						// key.
						if (category.getId() == 211 || category.getId() == 117) {
							Intent intent = new Intent(
									MerchantOrderSerchActivity.this,
									MerchantOrderSubCategoryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("productCategory", category);
							intent.putExtras(bundle);
							MerchantOrderSerchActivity.this
									.startActivity(intent);
						} else {
							Intent intent = new Intent(
									MerchantOrderSerchActivity.this,
									MerchantOrderListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("productCategory", category);
							intent.putExtras(bundle);
							MerchantOrderSerchActivity.this
									.startActivity(intent);
							MerchantOrderSerchActivity.this.finish();
						}
					}
				});
	}

}

/*
 * Shows the top-level product category grid for a city passed in the intent and forwards the city
 * together with the chosen category. Categories 211 and 117 go on to a sub-category chooser, and
 * the rest go straight to MerchantActivity. Both targets receive the same two extras, and this
 * screen finishes after either.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.jalsatix.app.android.adapter.ProductCategoryAdapter;
import com.jalsatix.app.android.customview.CustomGridView;
import com.jalsatix.app.android.model.City;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.util.List;

/**
 * 进入商家产品分类主界面
 * 
 */
public class MerchantProductCategoryChooseActivity extends Activity {
	private List<ProductCategory> categoryList;
	private CustomGridView merchantProductCategoryGridView;
	// 所在城市
	private City city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_product_category_choose_main);

		Bundle extras = this.getIntent().getExtras();
		if (null != extras) {
			try {
				// A missing key gives null; a value of another type makes the cast throw, which is
				// logged and leaves city null.
				city = (City) extras.getSerializable("city");
			} catch (Exception e) {
				Log.i("TAG", e.getMessage());
			}
		}
		// Without a city the grid is never set up, so the screen shows only its layout.
		if (city != null) {
			categoryList = ProductCategoryUtil.initProductCategoryList();
			merchantProductCategoryGridView = (CustomGridView) findViewById(R.id.merchantProductCategoryGridView);
			merchantProductCategoryGridView
					.setAdapter(new ProductCategoryAdapter(this, categoryList));
			merchantProductCategoryGridView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ProductCategory category = categoryList.get(position);
							if (category.getId() == 211
									|| category.getId() == 117) {
								Intent intent = new Intent(
										MerchantProductCategoryChooseActivity.this,
										MerchantProductSubCategoryChooseActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("city", city);
								bundle.putSerializable("productCategory",
										category);
								intent.putExtras(bundle);
								MerchantProductCategoryChooseActivity.this
										.startActivity(intent);
							} else {
								Intent intent = new Intent(
										MerchantProductCategoryChooseActivity.this,
										MerchantActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("city", city);
								bundle.putSerializable("productCategory",
										category);
								intent.putExtras(bundle);
								MerchantProductCategoryChooseActivity.this
										.startActivity(intent);
							}
							// Finishing after either branch removes this chooser from the back
							// stack, unlike the ranking search screen, which stays beneath its
							// sub-category screen.
							MerchantProductCategoryChooseActivity.this
							.finish();
						}
					});		
		}
	}

}

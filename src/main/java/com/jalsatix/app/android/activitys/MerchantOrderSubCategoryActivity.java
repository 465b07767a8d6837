/*
 * Shows the sub-categories of a category passed in the intent and opens the merchant ranking for
 * the one picked. The parent's id chooses the list: 211 and 117 each get their own list from
 * ProductCategoryUtil. The grid's click handler indexes that same list by position.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.jalsatix.app.android.adapter.ProductCategoryAdapter;
import com.jalsatix.app.android.customview.CustomGridView;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 查询二级分类
 * 
 * 
 */
public class MerchantOrderSubCategoryActivity extends Activity {
	private TextView TitleTextView;

	private List<ProductCategory> categoryList;
	private CustomGridView merchantProductSubCategoryGridView;

	private ProductCategory productCategory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_order_sub_category);
		Bundle extras = this.getIntent().getExtras();
		if (null != extras) {
			try {
				// Any failure reading the extra is swallowed, leaving productCategory null and the
				// grid unset.
				Serializable object = extras.getSerializable("productCategory");
				if (object != null) {
					productCategory = (ProductCategory) object;
				}
			} catch (Exception e) {
			}
		}
		if (productCategory == null) {
			Log.i("TAG", "productCategory==null");
		} else {
			Log.i("TAG", "productCategory.getId()=" + productCategory.getId());
			TitleTextView = (TextView) findViewById(R.id.merchantOrderSubCategoryTop);
			TitleTextView.setText(productCategory.getName());
			// Only these two ids assign categoryList, matching the two ids the category screens
			// route here.
			if (productCategory.getId() == 211) {
				categoryList = ProductCategoryUtil
						.initFittingProductSubCategoryList();
			} else if (productCategory.getId() == 117) {
				categoryList = ProductCategoryUtil
						.initOfferProductSubCategoryList();
			}
			merchantProductSubCategoryGridView = (CustomGridView) findViewById(R.id.merchantProductSubCategoryGridView);
			merchantProductSubCategoryGridView
					.setAdapter(new ProductCategoryAdapter(this, categoryList));
			merchantProductSubCategoryGridView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ProductCategory productSubCategory = categoryList
									.get(position);

							Intent intent = new Intent(
									MerchantOrderSubCategoryActivity.this,
									MerchantOrderListActivity.class);
							Bundle bundle = new Bundle();
							// The ranking list reads the sub-category under the same
							// productCategory key that this screen received its parent on.
							bundle.putSerializable("productCategory",
									productSubCategory);
							intent.putExtras(bundle);
							MerchantOrderSubCategoryActivity.this
									.startActivity(intent);
							// Finishing here means back from the ranking list skips this picker.
							MerchantOrderSubCategoryActivity.this.finish();
						}
					});
		}
	}

}

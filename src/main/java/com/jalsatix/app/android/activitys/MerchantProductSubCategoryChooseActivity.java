/*
 * Shows a grid of sub categories for the category passed in the extras, and opens MerchantActivity
 * with the one tapped. onCreate reads the "productCategory" and "city" Serializable extras and
 * picks a list from ProductCategoryUtil by the category id. It binds that list through
 * ProductCategoryAdapter. The click handler forwards the same city and the tapped entry, again
 * under the key "productCategory".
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
 * 产品小类选择页面
 */
public class MerchantProductSubCategoryChooseActivity extends Activity {
	private CustomGridView merchantProductSubCategoryGridView;
	/**
	 * Filled once in onCreate. The click handler indexes it by grid position, so it must be the
	 * same list the adapter was given.
	 */
	private List<ProductCategory> categoryList;
	private ProductCategory productCategory = null;// 产品类别
	private City city = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_product_sub_category_choose);
		// If a cast in the try fails, the catch swallows it and that field stays null. The null
		// check below then skips all view setup.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				Object objPrds = bundle.getSerializable("productCategory");
				if (objPrds != null) {
					productCategory = (ProductCategory) objPrds;
				}
				Object obj = bundle.getSerializable("city");
				if (obj != null) {
					city = (City) obj;
				}
			} catch (Exception e) {
			}
		}
		// When either extra is missing, only log lines are written, and the grid gets no adapter
		// or click listener.
		if (productCategory == null || city == null) {
			if (productCategory == null) {
				Log.i("TAG", "productCategory==null");
			}
			if (city == null) {
				Log.i("TAG", "city==null ");
			}
		} else {
			Log.i("TAG",
					"productCategory.getId()=" + productCategory.getId());
			// Only ids 211 and 117 choose a list here, and they are checked in that order.
			if (productCategory.getId() == 211) {
				categoryList = ProductCategoryUtil
						.initFittingProductSubCategoryList();
			} else if (productCategory.getId() == 117) {
				categoryList = ProductCategoryUtil
						.initOfferProductSubCategoryList();
			}
			merchantProductSubCategoryGridView = (CustomGridView) this
					.findViewById(R.id.merchantProductSubCategoryGridView);
			merchantProductSubCategoryGridView.setAdapter(new ProductCategoryAdapter(this,
					categoryList));
			merchantProductSubCategoryGridView
					.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ProductCategory productSubCategory = categoryList
									.get(position);
							Intent intent = new Intent(
									MerchantProductSubCategoryChooseActivity.this,
									MerchantActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("city", city);
							data.putSerializable("productCategory",
									productSubCategory);
							intent.putExtras(data);
							startActivity(intent);
							// finish removes this chooser from the back stack, so going back from
							// MerchantActivity does not return here.
							finish();
						}
					});
		}
	}
}

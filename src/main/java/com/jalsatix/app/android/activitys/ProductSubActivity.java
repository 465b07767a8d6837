/*
 * Shows the sub-categories of the product category passed in the intent extra "productCategory" as
 * a grid, with a search box above it. Views are wired only when that extra is read; otherwise the
 * layout stays without listeners. The search button opens ProductAdvancedSearchList with the typed
 * text, and a grid tap opens ProductCategoryActivity with the chosen category. The back key swaps
 * the parent ActivityGroup's content back to ProductActivity.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.ProductCategoryAdapter;
import com.jalsatix.app.android.customview.CustomGridView;
import com.jalsatix.app.android.model.ProductCategory;
import com.jalsatix.app.android.util.ProductCategoryUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 产品子分类
 */
public class ProductSubActivity extends Activity {

	/**
	 * The same list is given to the adapter and read by the item click listener, so grid positions
	 * index straight into it.
	 */
	private List<ProductCategory> categoryList;
	private Button productSearchButton;
	private EditText productSearchText;
	private CustomGridView productSubCategoryGridView;
	private ProductCategory productCategory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_sub_main);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			try {
				// A failing read or cast is swallowed, leaving productCategory null.
				Serializable obj = b.getSerializable("productCategory");
				if (obj != null) {
					productCategory = (ProductCategory) obj;
				}
			} catch (Exception e) {}
		}

		if (productCategory != null) {
			productSearchButton = (Button) this.findViewById(R.id.productSearchButton);
			productSearchText = (EditText) this.findViewById(R.id.productSearchText);
			
			productSearchButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					//首先判断用户输入的查询字符串是否为空 ,然后才能进入查询
					if(productSearchText.getText().toString() != null && productSearchText.getText().toString().length() > 0){
						Intent intent = new Intent(ProductSubActivity.this, ProductAdvancedSearchList.class);
						intent.putExtra("searchText",productSearchText.getText().toString());
						ProductSubActivity.this.startActivity(intent);
					}else{
						Toast.makeText(ProductSubActivity.this, "请输入产品名称进行搜索", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			});
			
			
			// Only ids 211 and 117 pick a list; any other id leaves categoryList unset.
			if (productCategory.getId() == 211) {// 如果传入的值为“配件” 的分类id，
				categoryList = ProductCategoryUtil.initFittingProductSubCategoryList();
			} else if(productCategory.getId() == 117){// 如果传入的值为“网购” 的分类id
				categoryList = ProductCategoryUtil.initOfferProductSubCategoryList(); //获取数据集合
			}
			
			productSubCategoryGridView = (CustomGridView) this.findViewById(R.id.productSubCategoryGridView);
			final ProductCategoryAdapter adapter = new ProductCategoryAdapter(this, categoryList);
			productSubCategoryGridView.setAdapter(adapter);
			productSubCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Works because the adapter was built from this exact list, in this order.
					ProductCategory category = categoryList.get(position);
					Intent i = new Intent(ProductSubActivity.this, ProductCategoryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("productCategory", category);
					i.putExtras(b);
					ProductSubActivity.this.startActivity(i);
				}
			});
			
			// Focus is requested in both key and touch mode so the grid, not the search box, holds
			// focus on open.
			productSubCategoryGridView.setFocusable(true);
			productSubCategoryGridView.setFocusableInTouchMode(true);
			productSubCategoryGridView.requestFocus();
			productSubCategoryGridView.requestFocusFromTouch();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Needs the parent to be an ActivityGroup whose window holds containerBody.
				LinearLayout ll = (LinearLayout) ((ActivityGroup) this.getParent()).getWindow().findViewById(R.id.containerBody);
				ll.removeAllViews();
				Intent intent = new Intent(this.getParent(), ProductActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starts or reuses "Product" in the group's local manager and shows its window in
				// the emptied container.
				ll.addView(((ActivityGroup) this.getParent()).getLocalActivityManager().startActivity("Product", intent).getDecorView());
				// Returning true keeps the default back handling from running.
				flag = true;
				break;
			}
			default: {
				flag = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return flag;
	}
}

/*
 * Shows product categories as rows with an icon and a name, inflating each position's row once and
 * returning the stored row on every later call. Because the row is built only once, later changes
 * to a category's name or image do not reach the screen, and convertView is not used. The context
 * passed in must be an Activity, because getView casts it to reach its inflater.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCategoryAdapter extends ArrayAdapter<ProductCategory> {
	/**
	 * Row views by list position; an entry is added on first display and never replaced.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<ProductCategory> categoryList;
	public ProductCategoryAdapter(Context context, List<ProductCategory> categoryList) {
		super(context, 0, categoryList);
		this.categoryList = categoryList;
	}
	@Override
	public int getCount() {		
		return (categoryList != null) ? categoryList.size() : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View productCategoryItem = viewMap.get(position);
		if(productCategoryItem == null){//组合布局
            productCategoryItem = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_category_item, null);
            ProductCategory productCategory = getItem(position);
            ImageView productCategoryItemImage = (ImageView) productCategoryItem.findViewById(R.id.productCategoryItemImage);
            // The icon comes from a resource id held by the category, not from a URL.
            productCategoryItemImage.setImageResource(productCategory.getImageId());
            TextView productCategoryItemName = (TextView) productCategoryItem.findViewById(R.id.productCategoryItemName);
            productCategoryItemName.setText(productCategory.getName());
            viewMap.put(position, productCategoryItem);
		}
        return productCategoryItem;
	}
}

/*
 * Lists product category names as options, building each position's row once and keeping it in
 * viewMap.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantSearchOptionChooseAdapter extends ArrayAdapter<ProductCategory> {
	private List<ProductCategory> productCategoryList;
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	public MerchantSearchOptionChooseAdapter(Context context, List<ProductCategory> productCategoryList) {
		super(context, 0, productCategoryList);
		this.productCategoryList = productCategoryList;
	}
	
	public int getCount() {
		// A null list gives zero rows.
		return (productCategoryList != null ? productCategoryList.size() : 0);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cached by position and never cleared, and convertView is ignored, so later changes to
		// the category at a position do not reach its row.
		View view = viewMap.get(position);
		if(view==null){
			view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_advanced_option_choose_list_item, null);
			ProductCategory productCategory = getItem(position);
			TextView nameView = (TextView) view.findViewById(R.id.optionValueChoose);
			nameView.setText(productCategory.getName());
			viewMap.put(position, view);
		}
		return view;
	}
}

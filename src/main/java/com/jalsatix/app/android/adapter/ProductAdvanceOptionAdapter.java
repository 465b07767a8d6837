/*
 * Shows each option as a row with its name and the name of its checked value, inflating a row only
 * the first time a position is asked for. Built rows are kept in a map keyed by position and
 * returned unchanged on later calls, so changes to an option after its row exists do not appear,
 * and convertView is not used. The context must be an Activity for its layout inflater.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAdvanceOptionAdapter extends ArrayAdapter<Option> {
	/**
	 * Row views by list position; it is never cleared, so it keeps one view for every position
	 * ever shown.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<Option> optionList;
	public ProductAdvanceOptionAdapter(Context context, List<Option> optionList) {
		super(context, 0, optionList);
		this.optionList = optionList;
	}
	@Override
	public int getCount() {		
		return (optionList != null) ? optionList.size() : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View advanceOptionList = viewMap.get(position);
		if(advanceOptionList == null){
            advanceOptionList = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_advanced_option_list_item, null);
            Option option = getItem(position);
            TextView name = (TextView) advanceOptionList.findViewById(R.id.productAdvancedOptionListItemName);
            name.setText(option.getName());
            TextView value = (TextView) advanceOptionList.findViewById(R.id.productAdvancedOptionListItemValue);
            value.setText(option.getCheckName());
            viewMap.put(position, advanceOptionList);
		}
        return advanceOptionList;
	}
}

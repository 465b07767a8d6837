/*
 * Shows each selectable option value as a one-line row with its name, inflating a row only the
 * first time its position is requested. Later calls return the stored row unchanged, so an option
 * renamed after display keeps its old text, and convertView is ignored. The context must be an
 * Activity, since its layout inflater builds the rows.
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

public class ProductAdvanceOptionChooseAdapter extends ArrayAdapter<Option>{
    	/**
    	 * Row views by list position, filled once in getView and never cleared.
    	 */
    	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
    	private List<Option> optionValueList;	
    	
    	public ProductAdvanceOptionChooseAdapter(Context context, List<Option> optionValueList) {
    		super(context, 0, optionValueList);
    		this.optionValueList = optionValueList;
    	}
    	@Override
    	public int getCount() {		
    		return (optionValueList != null) ? optionValueList.size() : 0;
    	}
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View optionValueChooseView = viewMap.get(position);
    		if(optionValueChooseView == null){
    			optionValueChooseView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_advanced_option_choose_list_item, null);
                Option optionValue = getItem(position);
                TextView name = (TextView) optionValueChooseView.findViewById(R.id.optionValueChoose);
                name.setText(optionValue.getName());
                viewMap.put(position, optionValueChooseView);
    		} 
            return optionValueChooseView;
    	}    	   
}

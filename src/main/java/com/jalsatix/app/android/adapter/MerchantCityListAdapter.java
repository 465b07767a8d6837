/*
 * Shows city names in a simple list, building each position's row once and keeping it in viewMap
 * for later calls.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantCityListAdapter extends ArrayAdapter<City> {
	private List<City> cityList;
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	public MerchantCityListAdapter(Context context, List<City> cityList) {
		super(context, 0, cityList);
		this.cityList = cityList;
	}
	
	public int getCount() {
		// A null list gives zero rows.
		return (cityList != null ? cityList.size() : 0);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are cached by position and never cleared, and convertView is ignored, so a position
		// returns the same view even if the city there changes later.
		View view = viewMap.get(position);
		if(view==null){
			view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.simple_list_item, null);
			City city = getItem(position);
			
			TextView listItemNameView = (TextView) view.findViewById(R.id.listItemName);
			listItemNameView.setText(city.getName());
			viewMap.put(position, view);
		}
		return view;
	}
}

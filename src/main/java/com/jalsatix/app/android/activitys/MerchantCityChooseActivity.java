/*
 * Lets the user pick a city from an expandable list with a hot group, expanded at start, and an
 * other group, both filled from CityUtil. A tap stores the city id through DataStoreUtil, then
 * either returns the city as result 12 when launched with merchantChangeCity 1, as
 * MerchantActivity's city label does, or opens MerchantProductCategoryChooseActivity with it; both
 * paths finish this screen.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalsatix.app.android.adapter.CityExpandableAdapter;
import com.jalsatix.app.android.model.City;
import com.jalsatix.app.android.util.CityUtil;
import com.jalsatix.app.android.util.DataStoreUtil;

import java.util.List;

public class MerchantCityChooseActivity extends Activity{
	private ExpandableListView cityExListView;
	private CityExpandableAdapter cityExAdapter;
	private City[][] citys;
	private int merchantChangeCity=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merchant_city_choose_main);
		
		// A missing extra gives 0, which takes the category chooser path.
		merchantChangeCity=getIntent().getIntExtra("merchantChangeCity", 0);
		
		cityExListView=(ExpandableListView)this.findViewById(R.id.cityExList);
		// Group order here matches the rows of citys, so groupPosition indexes both.
		String[] groups={"热门城市","其他城市"};
		citys=new City[2][];
		citys[0]=cityListToArr(CityUtil.getHotCityList());
		citys[1]=cityListToArr(CityUtil.getOtherCityList());
		cityExAdapter=new CityExpandableAdapter(this,groups,citys);
		cityExListView.setAdapter(cityExAdapter);
		cityExListView.expandGroup(0);
		cityExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				City city=citys[groupPosition][childPosition];
				if(merchantChangeCity==1){
					Intent intent=new Intent();
					intent.putExtra("city", city);
					DataStoreUtil dsu=new DataStoreUtil();
					// Both branches store the chosen id under the same file and key.
					dsu.save(MerchantCityChooseActivity.this, "fileMerchantCity", "paramMerchantCity", String.valueOf(city.getId()));
					MerchantCityChooseActivity.this.setResult(12, intent);
					MerchantCityChooseActivity.this.finish();
				}else{
					Intent intent=new Intent(MerchantCityChooseActivity.this,MerchantProductCategoryChooseActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("city", city);
					DataStoreUtil dsu=new DataStoreUtil();
					dsu.save(MerchantCityChooseActivity.this, "fileMerchantCity", "paramMerchantCity", String.valueOf(city.getId()));
					intent.putExtras(bundle);
					startActivity(intent);
					MerchantCityChooseActivity.this.finish();
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
			
    }
	
	/**
	 * Copies the list in order into an array of the same size; an empty list yields an empty
	 * array.
	 */
	public City[] cityListToArr(List<City> cityList){
		City[] arr=new City[cityList.size()];
		for(int i=0;i<cityList.size();i++){
			arr[i]=cityList.get(i);
		}
		return arr;
	}
	
}

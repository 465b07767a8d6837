/*
 * Lists merchants for a sorted view with name, main product, product count and a reputation badge
 * of sun, moon and star icons. Rows are recycled with a ViewHolder, and the icon strip is rebuilt
 * on each bind. getCount changes only when notifyDataSetChanged is called.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.Merchant;

import java.util.List;

public class MerchantSortListAdapter extends ArrayAdapter<Merchant> {
	private List<Merchant> merchantList;
	private int count;
	private Context context;
	
	/**
	 * Cached row views, including the container the reputation icons are added to.
	 */
	static class ViewHolder {
	    public TextView nameTextView;
	    public TextView productSumTextView;
	    public TextView productTextView;
	    public LinearLayout merchantStarView;
	 }
	
	public MerchantSortListAdapter(Context context, List<Merchant> merchantList) {
		super(context, 0, merchantList);
		this.merchantList = merchantList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Zero until notifyDataSetChanged has run.
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() {
		count = (merchantList == null ? 0 : merchantList.size());
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Merchant merchant = this.getItem(position);
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			convertView = inflater.inflate(R.layout.merchant_list_sort_item, null);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.merchant_name);
			TextView productTextView = (TextView) convertView.findViewById(R.id.merchant_product);
			TextView productSumTextView = (TextView) convertView.findViewById(R.id.merchant_productsum);
			LinearLayout merchantStarView = (LinearLayout)convertView.findViewById(R.id.merchant_star);
			
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = nameTextView;
			viewHolder.productSumTextView = productSumTextView;
			viewHolder.productTextView = productTextView;
			viewHolder.merchantStarView = merchantStarView;
			    
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The reputation must be a decimal integer string, or Integer.valueOf throws.
		int repuationPoint = Integer.valueOf(merchant.getReputation());
		// Points convert largest first: 750 per sun, 150 per moon, 30 per star, and a remainder
		// under 30 shows nothing. For 1000 points: 1 sun leaves 250, 1 moon leaves 100, and 3
		// stars leave 10, which is dropped.
		int sunNum = repuationPoint / 750;
		int moonNum = (repuationPoint - sunNum * 750) / 150;
		int starNum = (repuationPoint - sunNum * 750 - moonNum * 150) / 30;
		
		// Clearing first is needed because a recycled row still holds the previous merchant's
		// icons.
		viewHolder.merchantStarView.removeAllViews();
		for(int i = 0; i < sunNum; i++){
			ImageView sunImageView = new ImageView(context);
			sunImageView.setImageResource(R.drawable.sun);
			// CENTER shows each icon at its own size without scaling.
			sunImageView.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.merchantStarView.addView(sunImageView);
		}
		
		for(int i = 0; i < moonNum; i++){
			ImageView moonImageView = new ImageView(context);
			moonImageView.setImageResource(R.drawable.moon);
			moonImageView.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.merchantStarView.addView(moonImageView);
		}
		
		for(int i = 0; i < starNum; i++){
			ImageView starImageView = new ImageView(context);
			starImageView.setImageResource(R.drawable.star);
			starImageView.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.merchantStarView.addView(starImageView);
		}
		
		viewHolder.nameTextView.setText(merchant.getName());
		// A null main product shows "暂无", as in MerchantListAdapter; getValidCharacter throws on null.
		viewHolder.productTextView.setText("主营产品:" + getValidCharacter(merchant.getMainProduct() == null ? "暂无" : merchant.getMainProduct()));
		viewHolder.productSumTextView.setText(merchant.getProductSum() + "款产品");

		return convertView;
	}
	/**
	 * Applies the same rule as in MerchantListAdapter: input over 20 characters keeps its first 20
	 * and gets six dots.
	 */
	private String getValidCharacter(String mainProduct) {
		if(mainProduct.length() > 20){
			mainProduct = mainProduct.substring(0, 20);
			mainProduct += "......";
		}
		return mainProduct;
	}
	
}

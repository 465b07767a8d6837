/*
 * Lists merchants with name, main product, first phone number, product count and a recommended
 * badge. Rows are recycled through convertView, with a ViewHolder in the row's tag, so every bind
 * rewrites each field. Tapping a phone that looks like a number opens the dialer. The row count
 * changes only when notifyDataSetChanged runs.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.Merchant;

import java.util.List;

public class MerchantListAdapter extends ArrayAdapter<Merchant> {
	private List<Merchant> merchantList;
	// Rows shown: worker threads fill merchantList, and the list sees them once notified.
	private int count;
	private Context context;
	
	/**
	 * Keeps the row's text views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
	    public TextView nameTextView;
	    public TextView productSumTextView;
	    public TextView productTextView;
	    public TextView phoneTextView;
	    public TextView reputationTextView;
	 }
	
	public MerchantListAdapter(Context context, List<Merchant> merchantList) {
		super(context, 0, merchantList);
		this.merchantList = merchantList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A null list counts as empty.
		count = (merchantList == null ? 0 : merchantList.size());
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Merchant merchant = this.getItem(position);
		
		ViewHolder viewHolder = null;
		
		// convertView is null only for a new row; otherwise it was built here and already carries
		// a ViewHolder tag.
		if(convertView == null){
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			convertView = inflater.inflate(R.layout.merchant_list_item, null);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.merchant_name);
			TextView phoneTextView = (TextView) convertView.findViewById(R.id.merchant_phone);
			TextView productTextView = (TextView) convertView.findViewById(R.id.merchant_product);
			TextView reputationTextView = (TextView) convertView.findViewById(R.id.merchant_reputation);
			TextView productSumTextView = (TextView) convertView.findViewById(R.id.merchant_productsum);
			
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = nameTextView;
			viewHolder.phoneTextView = phoneTextView;
			viewHolder.productSumTextView = productSumTextView;
			viewHolder.reputationTextView = reputationTextView;
			viewHolder.productTextView = productTextView;
			    
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String phone = merchant.getPhone();
		viewHolder.nameTextView.setText(merchant.getName());
		String mainProduct = null;
		// The literal string "null" is treated as missing, so it and a real null both show "暂无".
		if(merchant.getMainProduct()!=null&&!("null".equals(merchant.getMainProduct()))){
			mainProduct = merchant.getMainProduct();
		} else {
			mainProduct = "暂无";
		}
		viewHolder.productTextView.setText("主营业务：" + getValidCharacter(mainProduct));
		
		if(phone!=null&&phone.length()>0&&!"null".equals(phone)){
			// Several numbers arrive separated by spaces; only the first non-empty one is shown,
			// and "暂无" when there is none.
			viewHolder.phoneTextView.setText("暂无");
			// Splitting on single spaces turns "a  b" into "a", "", "b", and the loop skips the
			// empty entry.
			String[] phoneArray = phone.split(" ");
			for(int i = 0; i < phoneArray.length; i++){
				phone = phoneArray[i];
				if(phone!=null&&phone.length()>0){
					viewHolder.phoneTextView.setText(phone);
					break;
				} 
			}
		} else {
			viewHolder.phoneTextView.setText("暂无");
		}
		
		// Read back from the view so the listener dials exactly the text shown.
		final String validPhone = viewHolder.phoneTextView.getText().toString();
		// A new listener on each bind replaces the one left by the row's previous merchant.
		viewHolder.phoneTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accepts digits with at most one inner hyphen and at least two digits: "12-345"
				// dials, while "暂无" or a leading "+" does not.
				if(validPhone.matches("[0-9]+[-]?[0-9]+")){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + validPhone));
					context.startActivity(intent);
				}
			}
		});
		
		viewHolder.productSumTextView.setText(merchant.getProductSum() + "款产品");
		
		String recommed = merchant.getIsRecommed();
		// Only "1" marks a recommended merchant. Any other value, null included, clears the badge
		// so a recycled row does not keep it.
		if("1".equals(recommed)){
			viewHolder.reputationTextView.setText("推荐商家");	
		} else {
			viewHolder.reputationTextView.setText("");
		}
		
		return convertView;
	}
	/**
	 * Keeps the first 20 characters and adds six dots, so a 25-character input becomes 26
	 * characters; the input must be non-null.
	 */
	private String getValidCharacter(String mainProduct) {
		if(mainProduct.length() > 20){
			mainProduct = mainProduct.substring(0, 20);
			mainProduct += "......";
		}
		return mainProduct;
	}
	
}

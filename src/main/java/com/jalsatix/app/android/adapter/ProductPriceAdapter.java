/*
 * Lists the companies that offer a product, one row per ProductPrice, with company, price, city,
 * phone and mobile. Rows are recycled through a ViewHolder stored as the view's tag, so the five
 * lookups happen once per inflated row. Tapping the phone or mobile text opens the dialer with
 * that number filled in; nothing is dialled without the user. As with the picture adapter, the row
 * count changes only when notifyDataSetChanged is called.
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
import com.jalsatix.app.android.model.ProductPrice;

import java.util.List;

public class ProductPriceAdapter extends ArrayAdapter<ProductPrice> {
	private List<ProductPrice> dataList;
	/**
	 * Cached row count; stays 0 until notifyDataSetChanged has run.
	 */
	private int count;
	private Context context;
	
	public ProductPriceAdapter(Context context, List<ProductPrice> list) {
		super(context, 0, list);
		this.dataList = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A null list gives zero rows.
		count = dataList != null ? dataList.size() : 0;
		super.notifyDataSetChanged();
	}
	
	// 缓存列表项中的控件，避免重复findViewById
    static class ViewHolder {
        public TextView companyTextView;	// 公司名字
        public TextView priceTextView;			// 价格
        public TextView cityTextView;		// 城市
        public TextView phoneView;		// 电话
        public TextView mobilTextView;		// 手机
    }
    
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The adapter's context must be an Activity for this cast.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		final ProductPrice pp = getItem(position);
		
		ViewHolder viewHolder;
		// 复用convertView。一般在listview中，由于一屏元素是固定的，
		// 因此滚动时就把老的item给回收重用了。
		if (convertView == null) {
			 convertView = inflater.inflate(R.layout.product_info_price_item, null);
			 
			 TextView companyTextView = (TextView) convertView.findViewById(R.id.product_info_price_company);
			 TextView priceTextView = (TextView) convertView.findViewById(R.id.product_info_price_price);
			 TextView cityTextView = (TextView) convertView.findViewById(R.id.product_info_city);
			 TextView phoneView = (TextView) convertView.findViewById(R.id.product_info_price_phone);
			 TextView mobilTextView = (TextView) convertView.findViewById(R.id.product_info_price_mobile);
			 
			 viewHolder = new ViewHolder();
			 viewHolder.companyTextView = companyTextView;
			 viewHolder.priceTextView = priceTextView;
			 viewHolder.cityTextView = cityTextView;
			 viewHolder.phoneView = phoneView;
			 viewHolder.mobilTextView = mobilTextView;
			 // The holder travels with the view, so a recycled convertView finds its TextViews
			 // through getTag without searching the layout again.
			 convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.companyTextView.setText(pp.getCompanyName());
		viewHolder.priceTextView.setText(pp.getPrice());
		viewHolder.cityTextView.setText(pp.getCity());
		viewHolder.phoneView.setText(pp.getPhone());
		viewHolder.mobilTextView.setText(pp.getMoblie());
		
		/**
		 * 拨打电话操作
		 */
		viewHolder.phoneView.setOnClickListener(new TextView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 通过Intent拨打电话
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+pp.getPhone()));
				context.startActivity(intent);
			}
		});
		
		/**
		 * 拨打电话操作
		 */
		viewHolder.mobilTextView.setOnClickListener(new TextView.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 通过Intent拨打电话
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+pp.getMoblie()));
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
}

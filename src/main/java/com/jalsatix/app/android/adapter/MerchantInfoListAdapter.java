/*
 * Lists a merchant's products with name, two summaries, price and thumbnail. The row count is
 * refreshed only in notifyDataSetChanged, so callers fill the list and then notify before rows
 * appear. Thumbnails come from the public imageCacheMap or, on a miss, from AsyncImageLoader,
 * whose callback sets the image and caches non-null bitmaps by URL.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.Product;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MerchantInfoListAdapter extends ArrayAdapter<Product> {
	private List<Product> list;
	/**
	 * Starts at 0, so nothing shows until notifyDataSetChanged is first called.
	 */
	private int count;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	public ConcurrentHashMap<String, Bitmap> imageCacheMap = new ConcurrentHashMap<String, Bitmap>();
	
	public MerchantInfoListAdapter(Context context, List<Product> list) {
		super(context, 0, list);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// Read from list, which must be non-null by this point.
		count = this.list.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product merchantProduct = this.getItem(position);
		
		// A new row is inflated on each call, and convertView is not reused.
		View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.merchant_info_item, null);
		
		final ImageView imageView = (ImageView) view.findViewById(R.id.merchant_product_image);
		TextView nameTextView = (TextView) view.findViewById(R.id.merchant_product_name);
		TextView desTextView = (TextView) view.findViewById(R.id.merchant_product_des1);
		TextView des2TextView = (TextView) view.findViewById(R.id.merchant_product_des2);
		TextView priceTextView = (TextView) view.findViewById(R.id.merchant_product_price);
		
		nameTextView.setText(merchantProduct.getName());
		desTextView.setText(merchantProduct.getSummary1());
		des2TextView.setText(merchantProduct.getSummary2());
		priceTextView.setText(merchantProduct.getPrice());
		
		String imageUrl = merchantProduct.getImageUrl();
		if(imageCacheMap.get(imageUrl)!=null){
			imageView.setImageBitmap(imageCacheMap.get(imageUrl));
		} else {
			imageLoader.loadBitmap(imageUrl, Constant.IMAGE_PRODUCT_SHRINK, new AsyncImageLoader.ImageCallback() {
				// A null bitmap leaves the image empty and uncached, so a later bind retries the
				// load.
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					imageView.setImageBitmap(imageBitmap);
					if(imageBitmap!=null){
	                	imageCacheMap.put(imageUrl, imageBitmap);
	                }
	            }
	        });
		}
		
		return view;
	}
	
}

/*
 * Shows products as rows with a name, two summary lines, a price and an image loaded by URL. Each
 * call inflates a new row, records its image view by position, then either takes the bitmap from
 * the URL-keyed cache or starts a background load. When any load completes, reloadImage sets the
 * cached bitmap on every recorded view whose tag URL is cached. The item count is a snapshot
 * refreshed only in notifyDataSetChanged, so nothing shows until that method has been called. The
 * context must be an Activity.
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

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ProductListAdapter extends ArrayAdapter<Product> {
	private List<Product> productList;
	private int count;
	public ConcurrentHashMap<String, Bitmap> bitmapCacheMap=new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Holds the latest image view for each position; its tag holds the URL that reloadImage looks
	 * up.
	 */
	public ConcurrentHashMap<Integer, ImageView> imageViewCacheMap=new ConcurrentHashMap<Integer, ImageView>();
	/**
	 * Shared across calls and overwritten by each getView, so only the current call's item is
	 * meaningful.
	 */
	private Product product;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	public ProductListAdapter(Context context, List<Product> productList) {
		super(context, 0, productList);
		this.productList = productList;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			product = getItem(position);
		    View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.product_category_list_item, null);
		    ImageView productCategoryListItemImageView = (ImageView) view.findViewById(R.id.productCategoryListItemImage);
		    productCategoryListItemImageView.setTag(product.getImageUrl());
		    TextView titleView = (TextView) view.findViewById(R.id.productCategoryListItemName);
		    TextView summary1View = (TextView) view.findViewById(R.id.productCategoryListItemSummary1);
		    TextView summary2View = (TextView) view.findViewById(R.id.productCategoryListItemSummary2);
		    TextView priceView = (TextView) view.findViewById(R.id.productCategoryListItemPrice);	    
		    titleView.setText(product.getName());
		    summary1View.setText(product.getSummary1());
		    summary2View.setText(product.getSummary2());
		    priceView.setText(product.getPrice());
		    if(product.getPrice() != null){
				// A price made only of digits, such as 1999, gets size 14. Anything else, such as
				// 12.50 or text, gets size 12. A null price keeps the layout's size.
				boolean ismatcher = product.getPrice().matches("[0-9]+");
				if(!ismatcher){//非纯数字
					priceView.setTextSize(12);
				}else{
					priceView.setTextSize(14);
				}
			}
		    //图片
		 	//获取url，有缓存则直接显示
			String url = product.getImageUrl();
			if (url != null && bitmapCacheMap.get(url) != null){
				 productCategoryListItemImageView.setImageBitmap(bitmapCacheMap.get(url));
			}else{
				//异步加载图片
				imageLoader.loadBitmap(url, 50.0F,new AsyncImageLoader.ImageCallback() {
		              @Override
		             public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
		              if(imageBitmap != null){           	  
				         bitmapCacheMap.put(imageUrl,imageBitmap);
		              }
		              // Every tracked view is refreshed as soon as any image arrives.
		            	  reloadImage();
		             } 
		             }
				 );
			}
			imageViewCacheMap.put(position, productCategoryListItemImageView);
		return view;
	}	
	@Override
	public int getCount() {
		return count;
	}
	@Override
	public void notifyDataSetChanged() {
		// The size is read before the superclass call, so the refresh that call triggers sees the
		// new count.
		count = (productList != null) ? productList.size() : 0;
		super.notifyDataSetChanged();
	}
	/**
	 * 重新加载图片 
	 */
	public void reloadImage(){
		ImageView imgView;
		Integer position;
		
		for(Iterator<Integer> it = imageViewCacheMap.keySet().iterator();it.hasNext();){
			position = it.next();
			imgView = imageViewCacheMap.get(position);
			if(null != imgView){
				String url = imgView.getTag().toString();
				// Unlike NewsListAdapter, views that already show a bitmap are set again, and no
				// animation plays.
				if (bitmapCacheMap.get(url) != null) {
					//存在图片，为NULL直接跳过
					 imgView.setImageBitmap(bitmapCacheMap.get(url));					 
				} 
			}   
		}
	}
}

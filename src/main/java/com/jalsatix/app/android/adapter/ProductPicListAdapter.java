/*
 * Shows product thumbnails in rows of up to three, one row per inner list of ProductImage. For
 * each row, getView fills three fixed ImageViews from the first three images. Each thumbnail comes
 * from the shared URL-keyed bitmap cache when it is there; otherwise AsyncImageLoader fetches it
 * and the callback fills the view and the cache. Tapping a thumbnail opens
 * ProductInfoBigPicActivity with that image's id and product id. The row count is only refreshed
 * by notifyDataSetChanged, so that call is needed before any rows appear.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalsatix.app.android.activitys.ProductInfoBigPicActivity;
import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.ProductImage;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 产品图片列表适配器
 */
public class ProductPicListAdapter extends ArrayAdapter<List<ProductImage>> {
	/**
	 * Same list object handed to ArrayAdapter, so getItem reads from it and later edits become
	 * visible after notifyDataSetChanged.
	 */
	private List<List<ProductImage>> picList;
	private int count;
	private Context context;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Keyed by small-image URL and shared by every row; only non-null bitmaps are stored, so a
	 * failed load is retried the next time the row is bound.
	 */
	public ConcurrentHashMap<String, Bitmap> imageCacheMap = new ConcurrentHashMap<String, Bitmap>();
	
	private Animation animation;

	public ProductPicListAdapter(Context context, List<List<ProductImage>> pictureList) {
		super(context, 0, pictureList);
		this.picList = pictureList;
		this.context = context;
		// 动画
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	@Override
	public int getCount() {
		// Returns 0 until notifyDataSetChanged has run once, even if the list passed to the
		// constructor already has rows.
		return count;
	}

	@Override
	public void notifyDataSetChanged() {
		// A null list gives zero rows instead of throwing.
		count = picList != null ? picList.size() : 0;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused; the adapter's context
		// must be an Activity or this cast throws ClassCastException.
		View v = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.product_info_pic_item, null);
		
		List<ProductImage> pictureList = getItem(position);
		final ImageView imageView0 = (ImageView) v.findViewById(R.id.product_pic_item0);
		final ImageView imageView1 = (ImageView) v.findViewById(R.id.product_pic_item1);
		final ImageView imageView2 = (ImageView) v.findViewById(R.id.product_pic_item2);

		// Only indices 0 to 2 have a view; a row with five images shows three, and a row with two
		// leaves the third view in its layout state rather than hiding it.
		for (int i = 0; i < pictureList.size(); i++) {
			ProductImage pi = pictureList.get(i);
			final String url = pi.getSmallImageUrl();

			final int productId = pi.getProductId();
			final int imageId = pi.getId();
			
			if (i == 0) {
				// A missing URL removes the slot with GONE, so no space is kept for it.
				if (url == null) {
					imageView0.setVisibility(View.GONE);
				}else {
					// 已缓存的图片直接使用，不用每次都异步加载网络
					if (imageCacheMap.get(url) == null) {
						// The callback also sets a null bitmap, which clears the view when the
						// load fails.
						imageLoader.loadBitmap(url, Constant.IMAGE_PRODUCT_SMALL_SHRINK, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								imageView0.setImageBitmap(imageBitmap);
								if (imageBitmap != null) {
									imageCacheMap.put(imageUrl, imageBitmap);
								}
							}
						});
					}else {
						imageView0.setImageBitmap(imageCacheMap.get(url));
					}
					
					// imageId and productId are captured per image, so each view opens the large
					// picture for its own image.
					imageView0.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
    						Intent intent = new Intent(context,ProductInfoBigPicActivity.class);
    						Bundle bundle = new Bundle();
    						bundle.putInt("imageID",  imageId);
    						bundle.putInt("pid", productId);
    						intent.putExtras(bundle);
    						context.startActivity(intent);
						}
					});
				}
			} else if (i == 1) {
				// Same load, cache and click handling as slot 0, for the second image.
				if (url == null) {
					imageView1.setVisibility(View.GONE);
				} else {
					if (imageCacheMap.get(url) == null) {
						imageLoader.loadBitmap(url, Constant.IMAGE_PRODUCT_SMALL_SHRINK, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								imageView1.setImageBitmap(imageBitmap);
								if (imageBitmap != null) {
									imageCacheMap.put(imageUrl, imageBitmap);
								}
							}
						});
					}else {
						imageView1.setImageBitmap(imageCacheMap.get(url));
					}
					
					imageView1.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
    						Intent intent = new Intent(context,ProductInfoBigPicActivity.class);
    						Bundle bundle = new Bundle();
    						bundle.putInt("imageID",  imageId);
    						bundle.putInt("pid", productId);
    						intent.putExtras(bundle);
    						context.startActivity(intent);
						}
					});
				}
			} else if (i == 2) {
				// Same handling for the third image.
				if (url == null) {
					imageView2.setVisibility(View.GONE);
				} else {
					if (imageCacheMap.get(url) == null) {
						imageLoader.loadBitmap(url, Constant.IMAGE_PRODUCT_SMALL_SHRINK, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								imageView2.setImageBitmap(imageBitmap);
								if (imageBitmap != null) {
									imageCacheMap.put(imageUrl, imageBitmap);
								}
							}
						});
					}else {
						imageView2.setImageBitmap(imageCacheMap.get(url));
					}
					
					imageView2.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
    						Intent intent = new Intent(context,ProductInfoBigPicActivity.class);
    						Bundle bundle = new Bundle();
    						bundle.putInt("imageID",  imageId);
    						bundle.putInt("pid", productId);
    						intent.putExtras(bundle);
    						context.startActivity(intent);
						}
					});
				}
			}

		}
		
		return v;
	}
}

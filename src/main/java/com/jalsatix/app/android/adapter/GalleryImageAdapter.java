/*
 * Supplies the pages of the focus-news banner. Each position gets a freshly inflated header view
 * with a fixed background and the item's image. The image comes from bitmapMap when cached and
 * otherwise from AsyncImageLoader, whose callback shows it, fades it in and caches non-null
 * bitmaps. Both paths run the shared fade-in animation.
 */
package com.jalsatix.app.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GalleryImageAdapter extends BaseAdapter {
	private List<News> list;
	private Context context;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Animation animation;
	private ConcurrentHashMap<String, Bitmap> bitmapMap = new ConcurrentHashMap<String, Bitmap>();
	
	public GalleryImageAdapter(Context context, List<News> focusNewsList) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getItem never see null.
		if(focusNewsList!=null){
			this.list = focusNewsList;	
		} else {
			this.list = new ArrayList<News>();
		}
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}

	public int getCount() {
		return list.size();
	}

	public News getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// IDs are positions, so an item's ID shifts when the list changes.
		return position;
	}
	
	public void addFocus(Map<String, Object> map) {
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_main_list_header_focus, null);
		
		final News news = this.getItem(position);
		
		final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.newsMainListHeaderFocus);
		relativeLayout.setBackgroundResource(R.drawable.news_main_list_header_bg);
		final ImageView focusImage = (ImageView) view.findViewById(R.id.newsMainListHeaderFocusImage);
		// Keyed by image URL and holding only non-null bitmaps, so a failed load is retried on the
		// next bind.
		if(bitmapMap.get(news.getImageUrl())!=null){
			focusImage.setImageBitmap(bitmapMap.get(news.getImageUrl()));
			focusImage.startAnimation(animation);
		} else {
			imageLoader.loadBitmap(news.getImageUrl(),Constant.IMAGE_NEWS_FOCUS_SHRINK,new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					focusImage.setImageBitmap(imageBitmap);
					focusImage.startAnimation(animation);
					if(imageBitmap!=null){
						bitmapMap.put(imageUrl, imageBitmap);
					}
	            }
	        });
		}

		return view;
	}
	
}

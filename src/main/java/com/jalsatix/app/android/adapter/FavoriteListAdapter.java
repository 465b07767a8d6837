/*
 * Binds news items to rows showing a thumbnail, title, time and shortened summary. Each getView
 * call inflates a fresh row and takes the thumbnail from imageCacheMap when present. On a miss it
 * asks AsyncImageLoader, whose callback sets the image, fades it in and caches non-null bitmaps by
 * URL. The public cache is keyed by image URL, so items sharing a URL load it once.
 */
package com.jalsatix.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.AsyncImageLoader;
import com.jalsatix.app.android.util.Constant;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FavoriteListAdapter extends ArrayAdapter<News> {
	private List<News> newsList;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private Animation animation;
	public ConcurrentHashMap<String, Bitmap> imageCacheMap = new ConcurrentHashMap<String, Bitmap>();
	
	public FavoriteListAdapter(Context context, List<News> newsList) {
		super(context, 0, newsList);
		this.newsList = newsList;
		animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
	}
	
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return (newsList != null ? newsList.size() : 0);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so the imageView captured by the callback always belongs to
		// this row.
		final View view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.news_main_list_item, null);
		News news = getItem(position);
			
		final ImageView imageView = (ImageView) view.findViewById(R.id.newsMainListItemImage);
		String imageUrl = news.getImageUrl();
		imageView.setTag(imageUrl);
		if(imageCacheMap.get(news.getImageUrl())!=null){
			imageView.setImageBitmap(imageCacheMap.get(imageUrl));
		} else {
			imageLoader.loadBitmap(imageUrl,Constant.IMAGE_NEWS_SHRINK,new AsyncImageLoader.ImageCallback() {
	            // Runs when the loader delivers; a null bitmap clears the image and is not cached,
	            // so the next bind tries again.
	            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
	                imageView.setImageBitmap(imageBitmap);
	                imageView.startAnimation(animation);
	                if(imageBitmap!=null){
	                	imageCacheMap.put(imageUrl, imageBitmap);
	                }
	            }
	        });
		}	
		TextView newsMainListItemTitleView = (TextView) view.findViewById(R.id.newsMainListItemTitle);
		newsMainListItemTitleView.setText(news.getTitle());

		TextView newsMainListItemTimeView = (TextView) view.findViewById(R.id.newsMainListItemTime);
		newsMainListItemTimeView.setText("[ "+news.getTime()+" ]");
		
		TextView newsMainListItemSummaryView = (TextView) view.findViewById(R.id.newsMainListItemSummary);
		// The summary must be non-null. Eight leading spaces indent it and full-width double
		// spaces are removed. The 30-character limit counts the spaces: a 40-character summary
		// becomes 48, is cut to 8 spaces plus 22 characters, and gets ". . . " appended.
		String newsMainListItemSummary = "        " + news.getSummary().trim().replace("　　", "");
		if(newsMainListItemSummary.length()>30){
			newsMainListItemSummary = newsMainListItemSummary.substring(0,30);
			newsMainListItemSummary += ". . . ";
		}
		newsMainListItemSummaryView.setText(newsMainListItemSummary);
		return view;
	}
}

/*
 * Builds each news row from a newly inflated layout, filling the title, the time in brackets and a
 * shortened summary. The item's image comes from a bitmap cache keyed by URL, or is loaded in the
 * background. Each image view built is recorded by position. When a load finishes, the callback
 * stores the bitmap and reloadImage walks the recorded views, filling empty ones whose tag URL is
 * now cached. A fade-in plays at most once per URL. The context must be an Activity, because
 * getView casts it to one to reach its layout inflater.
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

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NewsListAdapter extends ArrayAdapter<News> {
	private List<News> newsList;
	private AsyncImageLoader imageLoader=new AsyncImageLoader();
	/**
	 * Bitmaps keyed by image URL, shared by getView, the load callback and reloadImage; nothing in
	 * this class removes entries.
	 */
	public ConcurrentHashMap<String, Bitmap> imageCacheMap=new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Only the presence of a key matters: a URL is added the first time its fade-in plays, so
	 * later rows with that URL show the image without animating.
	 */
	public ConcurrentHashMap<String, Integer> animCacheMap=new ConcurrentHashMap<String, Integer>();
	/**
	 * Holds the latest image view for each list position; a newer view for the same position
	 * replaces the old entry, so reloadImage reaches only the most recent one.
	 */
	public ConcurrentHashMap<Integer, ImageView> viewCacheMap=new ConcurrentHashMap<Integer, ImageView>();
	/**
	 * A single fade-in animation instance shared by every image view.
	 */
	private Animation animation;
	public NewsListAdapter (Context context, List<News> newsList) {

		super(context, 0, newsList);
		this.newsList = newsList;
		animation = AnimationUtils.loadAnimation(context,
				R.anim.fade_in);
	}
	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return (newsList != null) ? newsList.size() : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
	 	View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.news_main_list_item, null);
		News news = getItem(position);
		ImageView imageView=(ImageView) view.findViewById(R.id.newsMainListItemImage);
		String url=news.getImageUrl();
		// The tag carries the URL so reloadImage can later match this view to a cached bitmap.
		imageView.setTag(url);//添加tag
		if( imageCacheMap.get(news.getImageUrl())!=null){
			//有缓存			
			imageView.setImageBitmap(imageCacheMap.get(url));
			if(!animCacheMap.containsKey(url)){
				imageView.startAnimation(animation);
				animCacheMap.put(url, 1);
			}
		}else{
			// The callback fills the cache (a failed load gives null, which is not cached) and
			// reloadImage puts the image into the views still waiting for it.
			imageLoader.loadBitmap(url, Constant.IMAGE_NEWS_FOCUS_SHRINK, new AsyncImageLoader.ImageCallback() {				
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {			
					if(imageBitmap!=null){
						imageCacheMap.put(imageUrl,imageBitmap);
						reloadImage();
					}
				}
			}
			);
		}	
		TextView newsMainListItemTitleView=(TextView) view.findViewById(R.id.newsMainListItemTitle);
		newsMainListItemTitleView.setText(news.getTitle());
		TextView newsMainListItemTimeView=(TextView)view.findViewById(R.id.newsMainListItemTime);
		newsMainListItemTimeView.setText("[ " + news.getTime() +" ]");
		TextView newsMainListItemSummaryView=(TextView) view.findViewById(R.id.newsMainListItemSummary);
		// Eight leading spaces form an indent, and full-width double spaces are removed. The
		// 30-character cut counts those spaces, so a 40-character summary becomes 48 characters,
		// keeps only its first 22 text characters and gets ". . . " appended.
		String newsSummaryString =  "        " + news.getSummary().trim().replace("　　", "");
		if (newsSummaryString.length() > 30){
			newsSummaryString = newsSummaryString.substring(0, 30);
			newsSummaryString += ". . . ";			
		}
	    newsMainListItemSummaryView.setText(newsSummaryString);
	  //添加 View到Map中
		viewCacheMap.put(position, imageView);
		return view;
	}
	
	/*
	 * 根据imagecaMap加载图片  添加动画切放到view中
	 */
	public void reloadImage(){
		String url;
		ImageView imageView;
		if(viewCacheMap!=null){
			//遍历Map 
			for(Iterator<Integer> it = viewCacheMap.keySet().iterator();it.hasNext();){
				 imageView=viewCacheMap.get(it.next());
				 //获取url
				 url=imageView.getTag().toString();
				// Views that already show a drawable are skipped, so a view filled from the cache
				// in getView is not set or animated again.
				if(imageView.getDrawable()==null && imageCacheMap.get(url)!=null){
					imageView.setImageBitmap(imageCacheMap.get(url));
					if(!animCacheMap.containsKey(url)){
						animCacheMap.put(url, 1);
						imageView.startAnimation(animation);
					}
				}
			}			
		}
	}
}

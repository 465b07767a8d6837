/*
 * Shows a scrolling news list under a header gallery of featured news, filled first from the
 * launching intent's extras and then page by page from the network. When the list is scrolled to
 * its footer and left idle, a RefreshThread fetches the next page on a worker thread and posts the
 * result to handler. The handler appends the page on the UI thread and updates the static flag,
 * which allows only one load at a time and stops loading after the last page or an error. Tapping
 * a gallery item or a list row opens NewsInfoActivity with that News, and the adapter's bitmap
 * caches are recycled when the activity is destroyed.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.GalleryImageAdapter;
import com.jalsatix.app.android.adapter.NewsListAdapter;
import com.jalsatix.app.android.gallery.CustomGallery;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {
	private ArrayList<News> newsList = new ArrayList<News>();
	private ArrayList<News> focusNewsList;
	private ListView newsMainListView;
	private View newsMainListFooterView;
	private NewsListAdapter newsListAdapter;
	/**
	 * Position of the last visible row as set in onScroll, where the header counts as position 0.
	 */
	private int lastItem = 0;
	private GalleryImageAdapter  galleryImageAdapter;
	/**
	 * Static, so it is shared by every instance. True means a new page load may start. It is
	 * cleared while a load runs and stays false after the last page or a failure.
	 */
	public static boolean flag = true;
	private CustomGallery customGallery;
	private List<ImageView> focuseImageList=new ArrayList<ImageView>();
	public static final int REFRESH = 1;
	public static final int NO_NEWS_LEFT = 2;

	/**
	 * Created during construction, so it uses that thread's looper, and messages from
	 * RefreshThread are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH:
				// RefreshThread's page joins the list here, on the UI thread
				newsList.addAll((List<News>) msg.obj);
				newsListAdapter.notifyDataSetChanged();
				flag = true;
				break;
			case NO_NEWS_LEFT:
				Toast.makeText(NewsActivity.this, "已经获取所有资讯内容", Toast.LENGTH_SHORT).show();
				flag = false;
				break;
			// A failed fetch also leaves flag false, so scrolling starts no further loads.
			case 3:
				Toast.makeText(NewsActivity.this, "网络连接失败,请稍候再试", Toast.LENGTH_SHORT).show();
				flag = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_main);
		
		newsMainListView = (ListView) findViewById(R.id.newsMainListView);
	
		// If there are no extras, nothing is fetched and only the toast is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
					Serializable ser = bundle.getSerializable("newsList");					
					if(ser!=null){
						// This must happen before the adapter is built below, because the adapter
						// receives whatever list newsList refers to at that point.
						newsList = (ArrayList<News>)ser;
						Log.i("TAG",newsList.size()+" newsList");
					}else{
						// This thread can finish only after onCreate has returned, since its
						// message is handled on the same thread, so newsListAdapter is already set
						// when REFRESH arrives.
						new Thread(new RefreshThread(1)).start();
					}
					
					Serializable ser2 = bundle.getSerializable("focusNewsList");
					if(ser2!=null){
						focusNewsList = (ArrayList<News>)ser2;
						Log.i("TAG",focusNewsList.size()+" focusNewsList");
					}
		
			} catch (Exception e) {
				Log.e("TAG",e.getMessage());
			}
		} else {
			Toast.makeText(this, "网络连接失败,请稍候再试", Toast.LENGTH_LONG)
			.show();
		}
		
		
		View headerView = LayoutInflater.from(this).inflate(R.layout.news_main_list_header,null);
		
		customGallery = (CustomGallery)headerView.findViewById(R.id.focusGallery);
		
		// focusNewsList is still null here when the extra was absent.
		galleryImageAdapter = new GalleryImageAdapter(this,focusNewsList);
		customGallery.setAdapter(galleryImageAdapter);
		
		TableRow imageTableRow = (TableRow)headerView.findViewById(R.id.focus_cirlce_collection);
		if( focusNewsList!=null && focusNewsList.size()>0){
			
			// Adds one indicator dot per featured item, with the first one highlighted. Dot
			// indices match gallery positions, which changeFocusMakerColor relies on.
			for(int i=0;i<focusNewsList.size();i++){
				ImageView foucsImageView = new ImageView(this);
				if(i==0)
					foucsImageView.setImageResource(R.drawable.focus_cirlce_current);
				else
					foucsImageView.setImageResource(R.drawable.focus_cirlce);
				TableRow.LayoutParams param = new TableRow.LayoutParams(12,12);
				foucsImageView.setLayoutParams(param);
				foucsImageView.setPadding(3, 3, 3, 3);
				imageTableRow.addView(foucsImageView);
				focuseImageList.add(foucsImageView);
			}
		}
		
		customGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewsActivity.this,NewsInfoActivity.class);
				Bundle data = new Bundle();
				News newsTemp = focusNewsList.get(arg2);
				data.putSerializable("news", newsTemp);
				intent.putExtras(data);
				startActivity(intent);
								
			}
			
		});
		
		customGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				changeFocusMakerColor(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});
		
		// The header is not selectable and takes list position 0, so every row position is one
		// higher than its index in newsList; see arg2-1 below.
		newsMainListView.addHeaderView(headerView, null, false);
							
		newsMainListFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		newsMainListView.addFooterView(newsMainListFooterView, null, false);
		
		
		newsListAdapter = new NewsListAdapter(this, newsList);
		
		newsMainListView.setAdapter(newsListAdapter);
		newsMainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Starts at 2 because page 1 comes from the intent or from the thread started in
			// onCreate.
			int page = 2;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer's position is count+1, after the header at 0 and items 1..count. For
				// example, with 20 items the footer is at 21, so this is true only when the footer
				// is the last visible row.
				if (lastItem == newsListAdapter.getCount() + 1) {
					// New pages are requested only while the list holds fewer than 100 items.
					if (newsListAdapter.getCount() < 100) {						
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (flag) {
								flag = false;
								Thread refreshThread  = new Thread(new RefreshThread(page));
								refreshThread.start();
								page++;	
							}
						}
					}
				} else {
					// a load in flight or the end of the news keeps flag as it was
					boolean loadFlag = flag;
					flag = false;
					newsListAdapter.reloadImage();
					flag = loadFlag;
				}
				// From 100 items on, the footer is removed so the loading row no longer shows.
				if (newsListAdapter.getCount() >= 100) {
					newsMainListView.removeFooterView(newsMainListFooterView);
					newsListAdapter.reloadImage();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// For example, with first visible row 15 and 7 rows visible, lastItem is 21.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		newsMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(NewsActivity.this,NewsInfoActivity.class);
				News newsTemp = newsList.get(arg2-1);
				Bundle data = new Bundle();
				data.putSerializable("news", newsTemp);
				intent.putExtras(data);
				startActivity(intent);
				
			}
			
		});
		
	}
	
	/**
	 * The list is hidden while the activity is stopped and shown again in onRestart.
	 */
	protected void onStop() {
		super.onStop();		
		newsMainListView.setVisibility(View.GONE);
	}
	 @Override
	 protected void onRestart() {
		 super.onRestart();
		 newsMainListView.setVisibility(View.VISIBLE);
	 }
	
	/**
	 * Downloads one page as GBK text, reads its "articles" array and appends one News per entry to
	 * pageList. If an entry fails partway through, the entries already appended stay in pageList
	 * even though the result is -1.
	 */
	private  int getNewsList(int page, List<News> pageList) {
		
		try {
			// The page number is the only part of the address that changes between requests.
			String url = "http://www.news-portal.example/more/120018_26997_blockcode484_"+page+".shtml";
			String str = HttpUtil.getStringFromUrl(url,
					"GBK");
			if(str==null)
				return -1;
			JSONObject json = new JSONObject(str);
			JSONArray articeArray = json.getJSONArray("articles");
			
			for (int i = 0; i < articeArray.length(); i++) {
				News news = new News();
				JSONObject jb = articeArray.getJSONObject(i);
				news.setId(Integer.parseInt(jb.getString("articleid")));
				news.setContent(jb.getString("artiledigest"));
				news.setId(Integer.valueOf(jb.getString("articleid")));
				news.setImageUrl(jb.getString("articleimage"));
				news.setSummary(jb.getString("artiledigest"));
				news.setTime(jb.getString("publishDate"));
				news.setTitle(jb.getString("shortTitle"));
				news.setUrl(jb.getString("url"));
				// isNull is true both for a JSON null and for a missing key, so either case gives
				// an empty author.
				news.setAuthor(jb.isNull("author")?"":jb.getString("author"));
				// A null or missing totalpage is treated as 0 pages.
				news.setArticlePage(Integer.valueOf(jb.isNull("totalpage")?"0":jb.getString("totalpage")));
				pageList.add(news);		

			}
			// Returns the number of articles parsed from this page. The value is -1 when the fetch
			// or the parse fails.
			return articeArray.length();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK:
			// back is handled by the hosting parent activity
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * Highlights the dot at index and shows every other dot as plain. An index outside the list
	 * leaves all dots plain.
	 */
	private void changeFocusMakerColor(int index){	
		for(int i=0;i<focuseImageList.size();i++){			
			if(index == i)
				focuseImageList.get(i).setImageResource(R.drawable.focus_cirlce_current);
			else
				focuseImageList.get(i).setImageResource(R.drawable.focus_cirlce);
		}
		
	}
	@Override
	protected void onDestroy() {
		clearCache();
		super.onDestroy();
	}
	
	/**
	 * Recycles each cached bitmap whose key is non-null, then empties both caches so the adapter
	 * holds no recycled bitmaps.
	 */
	private void clearCache(){
		Iterator<String>  keys = newsListAdapter.imageCacheMap.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			if(key!=null){
				newsListAdapter.imageCacheMap.get(key).recycle();
			}
		}
		newsListAdapter.imageCacheMap.clear();
		newsListAdapter.viewCacheMap.clear();
	}
	
	/**
	 * Runs the fetch on a worker thread and passes the page only inside a Message, so newsList is
	 * changed only by the handler.
	 */
	class RefreshThread implements Runnable {
		public int page = 2;

		public RefreshThread(int page) {
			this.page = page;

		}

		public void run() {
			List<News> pageList = new ArrayList<News>();
			int num =  getNewsList(page, pageList);
			Message message = new Message();
			message.obj = pageList;
			// Message 3 is sent when the list is still empty after the fetch or the fetch failed.
			// An empty page on top of existing items counts as "no more news".
			if (newsList!=null&&newsList.size()+pageList.size()>0) {
				// For example, with 20 items already shown, a result of 0 sends NO_NEWS_LEFT and a
				// result of -1 sends 3.
				if (num <= 0) {
					message.what = num < 0 ? 3 : NO_NEWS_LEFT;
				} else {
					message.what = REFRESH;
				}
			} else {
				// nothing loaded at all: connection failed
				message.what = 3;
			}
			handler.sendMessage(message);
		}
	}
	
}

/*
 * Loads one page of review articles off the main thread and lists them, opening a tapped article
 * in the detail screen. onCreate binds the adapter to newsList and starts EvaluateThread. That
 * thread calls getEvaluateList to fetch and parse the JSON page, then posts the result to handler.
 * On the main thread, handler appends the articles to newsList and refreshes the adapter, or shows
 * a toast when nothing came back. The back key is passed to the parent activity.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsatix.app.android.adapter.NewsListAdapter;
import com.jalsatix.app.android.model.News;
import com.jalsatix.app.android.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评测页面，显示一页评测文章，点击打开文章详情
 */
public class EvaluateActivity extends Activity {
	/**
	 * The adapter reads this exact list, so it must be changed in place (as handler does) and
	 * never replaced, or the adapter would keep showing the old list.
	 */
	private ArrayList<News> newsList = new ArrayList<News>();
	private ListView evaluateMainListView;
	private ProgressBar evaluateloading;
	private NewsListAdapter newsListAdapter;
	public static final int REFRESH = 1;
	public static final int FAIL = 2;

	/**
	 * 工作线程取到的文章在主线程加入列表并刷新
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for both outcomes, so it disappears even when loading fails.
			evaluateloading.setVisibility(View.GONE);
			switch (msg.what) {
			case REFRESH:
				// The cast holds because EvaluateThread puts an ArrayList<News> into obj only when
				// it sends REFRESH.
				newsList.addAll((ArrayList<News>) msg.obj);
				newsListAdapter.notifyDataSetChanged();
				break;
			case FAIL:
				Toast.makeText(EvaluateActivity.this, "网络连接失败,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_main);
		evaluateMainListView = (ListView) findViewById(R.id.evaluateMainListView);
		evaluateloading = (ProgressBar) findViewById(R.id.evaluateloading);
		newsListAdapter = new NewsListAdapter(this, newsList);
		evaluateMainListView.setAdapter(newsListAdapter);
		evaluateMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(EvaluateActivity.this, NewsInfoActivity.class);
				Bundle data = new Bundle();
				// arg2 is the tapped row's position, which is also the article's index in newsList
				// because the adapter was built on that list.
				data.putSerializable("news", newsList.get(arg2));
				intent.putExtras(data);
				startActivity(intent);
			}
		});
		// The fetch is network I/O, so it runs on a worker thread and returns its result only
		// through handler.
		new Thread(new EvaluateThread()).start();
	}

	private ArrayList<News> getEvaluateList() {
		ArrayList<News> list = new ArrayList<News>();
		try {
			String url = "http://www.news-portal.example/more/120018_26998_blockcode485_1.shtml";
			String str = HttpUtil.getStringFromUrl(url, "GBK");
			// A null response gives an empty list, which EvaluateThread reports as FAIL.
			if (str == null)
				return list;
			JSONObject json = new JSONObject(str);
			JSONArray articeArray = json.getJSONArray("articles");
			for (int i = 0; i < articeArray.length(); i++) {
				News news = new News();
				JSONObject jb = articeArray.getJSONObject(i);
				// A non-numeric articleid throws, and the catch then returns only the articles
				// parsed before it.
				news.setId(Integer.parseInt(jb.getString("articleid")));
				// The digest is used for both content and summary.
				news.setContent(jb.getString("artiledigest"));
				news.setImageUrl(jb.getString("articleimage"));
				news.setSummary(jb.getString("artiledigest"));
				news.setTime(jb.getString("publishDate"));
				news.setTitle(jb.getString("shortTitle"));
				news.setUrl(jb.getString("url"));
				// A missing or JSON-null author becomes ""; a missing totalpage becomes 0, while a
				// value such as "3" becomes 3.
				news.setAuthor(jb.isNull("author")?"":jb.getString("author"));
				news.setArticlePage(Integer.valueOf(jb.isNull("totalpage")?"0":jb.getString("totalpage")));
				list.add(news);
			}
		} catch (Exception e) {
			// Any parse or network error is only logged, and whatever was collected so far is
			// returned.
			Log.e("TAG", "EvaluateActivity " + e.getMessage());
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back is handled by the hosting parent activity
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	class EvaluateThread implements Runnable {
		public void run() {
			ArrayList<News> list = getEvaluateList();
			Message message = new Message();
			// An empty list is treated as failure whether the fetch failed or the page simply had
			// no articles, so both show the network toast.
			if (list.size() > 0) {
				message.what = REFRESH;
				message.obj = list;
			} else {
				message.what = FAIL;
			}
			handler.sendMessage(message);
		}
	}
}

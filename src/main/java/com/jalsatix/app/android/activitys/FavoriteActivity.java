/*
 * Lists saved favorites, most recent first, and opens a tapped one in the article detail screen.
 * onResume re-reads every favorite from FavoriteDBService each time the screen becomes visible,
 * replacing newsList and the adapter, so the click handler always indexes the list currently on
 * screen.
 */
package com.jalsatix.app.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsatix.app.android.adapter.FavoriteListAdapter;
import com.jalsatix.app.android.db.FavoriteDBService;
import com.jalsatix.app.android.model.News;

import java.util.List;

/**
 * 我的收藏页面，点击打开文章详情
 */
public class FavoriteActivity extends Activity {
	private ListView favoriteMainView;
	private List<News> newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_main);
		favoriteMainView = (ListView) findViewById(R.id.favoriteMainView);
		favoriteMainView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(FavoriteActivity.this, NewsInfoActivity.class);
				Bundle data = new Bundle();
				// onResume runs after onCreate and before any tap, so newsList is set by the time
				// a row can be clicked.
				data.putSerializable("news", newsList.get(arg2));
				intent.putExtras(data);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次显示时重新读取收藏，已删除的收藏不再显示
		newsList = new FavoriteDBService(this).findAllNews();
		// A new adapter is built on each resume because newsList is a new list each time.
		favoriteMainView.setAdapter(new FavoriteListAdapter(this, newsList));
	}
}

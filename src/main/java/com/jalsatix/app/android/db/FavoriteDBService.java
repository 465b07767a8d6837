/*
 * Stores favorite news articles in SQLite, keyed by article URL. Each method opens the database
 * through openDB, which also creates the table if needed, does one query or change, and closes the
 * database again, so no connection is held between calls. toNews turns a cursor row back into a
 * News using the column order fixed in COLUMNS.
 */
package com.jalsatix.app.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalsatix.app.android.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹：以文章网址为键把收藏的新闻存入SQLite，每个方法自己打开并关闭数据库
 */
public class FavoriteDBService {
	private static final String DB_NAME = "favorite.db";
	/**
	 * toNews reads columns by index in this order, so any change here must be matched there.
	 */
	private static final String COLUMNS = "url, title, summary, imageUrl, time, author, articlePage";
	private Context context;

	public FavoriteDBService(Context context) {
		this.context = context;
	}

	private SQLiteDatabase openDB() {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// The table is created on every open if it is missing, so the first call on a fresh
		// install already finds it.
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite (url TEXT PRIMARY KEY, title TEXT, summary TEXT,"
				+ " imageUrl TEXT, time TEXT, author TEXT, articlePage INTEGER)");
		return db;
	}

	// 按网址查找收藏，没有则返回null
	public News findNewsById(String url) {
		SQLiteDatabase db = openDB();
		Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM favorite WHERE url = ?", new String[] { url });
		// url is the primary key, so at most one row can match.
		News news = cursor.moveToFirst() ? toNews(cursor) : null;
		cursor.close();
		db.close();
		return news;
	}

	// 全部收藏，最近收藏的在前
	public List<News> findAllNews() {
		List<News> list = new ArrayList<News>();
		SQLiteDatabase db = openDB();
		// rowid grows with each insert, so sorting it in descending order puts the latest saved
		// first.
		Cursor cursor = db.rawQuery("SELECT " + COLUMNS + " FROM favorite ORDER BY rowid DESC", null);
		while (cursor.moveToNext()) {
			list.add(toNews(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	public boolean saveNews(News news) {
		ContentValues values = new ContentValues();
		values.put("url", news.getUrl());
		values.put("title", news.getTitle());
		values.put("summary", news.getSummary());
		values.put("imageUrl", news.getImageUrl());
		values.put("time", news.getTime());
		values.put("author", news.getAuthor());
		values.put("articlePage", news.getArticlePage());
		SQLiteDatabase db = openDB();
		// insert returns -1 on error, including a url that is already saved, so saving the same
		// article twice returns false.
		long row = db.insert("favorite", null, values);
		db.close();
		return row != -1;
	}

	public boolean deleteNewsByIds(String url) {
		SQLiteDatabase db = openDB();
		int rows = db.delete("favorite", "url = ?", new String[] { url });
		db.close();
		// Returns false when no row had that url.
		return rows > 0;
	}

	private News toNews(Cursor cursor) {
		News news = new News();
		news.setUrl(cursor.getString(0));
		news.setTitle(cursor.getString(1));
		news.setSummary(cursor.getString(2));
		news.setImageUrl(cursor.getString(3));
		news.setTime(cursor.getString(4));
		news.setAuthor(cursor.getString(5));
		news.setArticlePage(cursor.getInt(6));
		return news;
	}
}

package com.jalsatix.app.android.model;

import java.io.Serializable;

/**
 * One article of the news list or the headline list. It travels in Bundles, so it is Serializable.
 * summary and imageUrl start as "" because the lists trim the summary and key their image caches on
 * the URL.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id and content are not stored in favorites, so they come back as 0 and null from there.
	 */
	private int id;
	private String title;
	/**
	 * Starts as "" so it can be trimmed without a null check, but calling the setter with null
	 * removes that guarantee.
	 */
	private String summary = "";
	private String content;
	private String imageUrl = "";
	private String time;
	private String url;
	private String author;
	/**
	 * The page count. It is 0 when the feed gives none.
	 */
	private int articlePage;

	public News() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getArticlePage() {
		return articlePage;
	}

	public void setArticlePage(int articlePage) {
		this.articlePage = articlePage;
	}
}

/*
 * Holds one product review's id, title, text, date and link in plain fields that are filled one by
 * one after the empty constructor; each stays null, or 0 for the id, until its setter runs.
 */
package com.jalsatix.app.android.model;

/**
 * One review of a product.
 */
public class ProductEvaluate {
	private int id;
	private String content;
	private String title;
	private String date;
	private String url;

	public ProductEvaluate() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Holds one catalogue product along with a bitmap for the cover flow. The three-argument
 * constructor sets only id, name and image URL, leaving price, status and both summaries at null
 * or 0. serialVersionUID is fixed at 1 so serialized forms stay compatible.
 */
package com.jalsatix.app.android.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A product of the catalogue. It travels in Bundles; the cover-flow bitmap is transient and does not.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String imageUrl;
	private String price;
	private int status;
	private String summary1;
	private String summary2;
	/**
	 * Being transient, this field is null in any copy that was serialized into a Bundle and read
	 * back, so the bitmap must be set again before it can be shown.
	 */
	private transient Bitmap imageBitMap;

	public Product() {
	}

	public Product(int id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSummary1() {
		return summary1;
	}

	public void setSummary1(String summary1) {
		this.summary1 = summary1;
	}

	public String getSummary2() {
		return summary2;
	}

	public void setSummary2(String summary2) {
		this.summary2 = summary2;
	}

	public Bitmap getImageBitMap() {
		return imageBitMap;
	}

	public void setImageBitMap(Bitmap imageBitMap) {
		this.imageBitMap = imageBitMap;
	}
}

package com.jalsatix.app.android.model;

/**
 * A product picture. Ids are primitive, so an empty placeholder gives 0; its small-image URL stays
 * null until set, which is how the picture list hides an empty slot.
 */
public class ProductImage {
	private int id;
	private int productId;
	/**
	 * Null until set; ImageLoadUtil returns a null bitmap for a null or empty URL without opening
	 * any connection.
	 */
	private String smallImageUrl;
	private String bigImageUrl;

	public ProductImage() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}
}

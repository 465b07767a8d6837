package com.jalsatix.app.android.model;

import java.io.Serializable;

/**
 * A catalogue category: the server's catalogue id, its name and the drawable id of its icon
 * (0 when it has none).
 */
public class ProductCategory implements Serializable {
	/**
	 * Fixed version id: a serialized category reads back only into a class with this same id and
	 * compatible fields.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int imageId;

	public ProductCategory(int id, String name, int imageId) {
		this.id = id;
		this.name = name;
		this.imageId = imageId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}

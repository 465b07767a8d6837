package com.jalsatix.app.android.model;

import java.io.Serializable;

/**
 * A city with the region id the merchant server knows it by.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	/**
	 * Both fields are set only here, so a City never changes.
	 */
	public City(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Holds one dealer's quote as five strings (city, company name, phone, moblie and price), each set
 * by its own setter after the empty constructor and null until then. The price is kept as text, so
 * nothing here parses or checks it as a number.
 */
package com.jalsatix.app.android.model;

/**
 * One dealer's quote for a product.
 */
public class ProductPrice {
	private String city;
	private String companyName;
	private String phone;
	private String moblie;
	private String price;

	public ProductPrice() {
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}

/*
 * Holds one merchant's details through plain getters and setters. serialVersionUID is fixed at 1,
 * so serialized instances in Bundles stay readable while the field set is unchanged. Only the
 * no-argument constructor exists, so every field starts as null or 0 until a setter fills it.
 */
package com.jalsatix.app.android.model;

import java.io.Serializable;

/**
 * A merchant of the merchant lists. It travels in Bundles, so it is Serializable.
 */
public class Merchant implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * Stored as a String, not a boolean.
	 */
	private String isRecommed;
	/**
	 * An int, so a value read from text has to be parsed before it is set.
	 */
	private int productSum;
	private String phone;
	private String reputation;
	private String cooperationYear;
	private String refPerson;
	private String address;
	private String mainProduct;
	private String mainPage;

	public Merchant() {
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

	public String getIsRecommed() {
		return isRecommed;
	}

	public void setIsRecommed(String isRecommed) {
		this.isRecommed = isRecommed;
	}

	public int getProductSum() {
		return productSum;
	}

	public void setProductSum(int productSum) {
		this.productSum = productSum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getReputation() {
		return reputation;
	}

	public void setReputation(String reputation) {
		this.reputation = reputation;
	}

	public String getCooperationYear() {
		return cooperationYear;
	}

	public void setCooperationYear(String cooperationYear) {
		this.cooperationYear = cooperationYear;
	}

	public String getRefPerson() {
		return refPerson;
	}

	public void setRefPerson(String refPerson) {
		this.refPerson = refPerson;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMainProduct() {
		return mainProduct;
	}

	public void setMainProduct(String mainProduct) {
		this.mainProduct = mainProduct;
	}

	public String getMainPage() {
		return mainPage;
	}

	public void setMainPage(String mainPage) {
		this.mainPage = mainPage;
	}
}

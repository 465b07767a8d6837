package com.jalsatix.app.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a product's parameters: the group name and its attribute names and values, index by
 * index. The lists exist from the start, ready for add.
 */
public class ProductInfoPara {
	private String name;
	/**
	 * attrName.get(i) and attrValue.get(i) form one pair, so add to both lists together or every
	 * later pair shifts.
	 */
	private List<String> attrName = new ArrayList<String>();
	private List<String> attrValue = new ArrayList<String>();

	public ProductInfoPara() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getAttrName() {
		return attrName;
	}

	public List<String> getAttrValue() {
		return attrValue;
	}
}

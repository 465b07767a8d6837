package com.jalsatix.app.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * An advanced-search option: display name, parameter value, the chosen value's name and value, and
 * the values it offers (null for a value itself). It travels in Intents as a Serializable.
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private String checkName;
	/**
	 * checkName and checkValue hold the currently chosen value.
	 */
	private String checkValue;
	/**
	 * null for a value itself. Unlike the other fields, it has no setter.
	 */
	private List<Option> subOptionList;

	public Option(String name, String value, String checkName, String checkValue, List<Option> subOptionList) {
		this.name = name;
		this.value = value;
		this.checkName = checkName;
		this.checkValue = checkValue;
		this.subOptionList = subOptionList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCheckName() {
		return checkName;
	}

	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}

	public String getCheckValue() {
		return checkValue;
	}

	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}

	public List<Option> getSubOptionList() {
		return subOptionList;
	}
}

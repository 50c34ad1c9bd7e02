package com.bramero.vwechat.managecompany.bean;

/**
 * Pairs a number value with its display description. Both are set in the constructor and can be
 * replaced later.
 */
public class ContactLocalNumBean {
	private String NumValue;
	private String DescribeName;

	public ContactLocalNumBean(String numValue, String describeName) {
		NumValue = numValue;
		DescribeName = describeName;
	}

	public String getDescribeName() {
		return DescribeName;
	}

	public String getNumValue() {
		return NumValue;
	}

	public void setDescribeName(String describeName) {
		DescribeName = describeName;
	}

	public void setNumValue(String numValue) {
		NumValue = numValue;
	}

}

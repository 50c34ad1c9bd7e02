/*
 * Serializable holder for a list of ContactBean objects; the setter stores the given list
 * reference and the getter returns that same reference.
 */
package com.bramero.voipapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class YueliaoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<ContactBean> beans;

	public ArrayList<ContactBean> getBeans() {
		return beans;
	}

	public void setBeans(ArrayList<ContactBean> beans) {
		this.beans = beans;
	}
	
}

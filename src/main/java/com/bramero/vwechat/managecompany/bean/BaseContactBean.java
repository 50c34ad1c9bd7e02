package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

/**
 * A node of the company's org tree: a department (type 0) or a person (type 1), with its id and name.
 */
@NotProguard
public abstract class BaseContactBean implements Parcelable {
	public static final int TYPE_DEPT = 0;
	public static final int TYPE_PERSON = 1;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name a list shows. */
	public String getShowName() {
		return name == null ? "" : name;
	}

	public abstract int getType();
}

/*
 * writeToParcel writes id and then name, and CREATOR reads them back in the same order through the
 * setters. Any field added must go in at the same position on both sides.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

/**
 * A department of the org tree.
 */
@NotProguard
public class ContactDeptBean extends BaseContactBean {

	/**
	 * CREATOR needs this no-argument constructor to build the bean before setting its fields.
	 */
	public ContactDeptBean() {
	}

	@Override
	public int getType() {
		// Lets code holding a BaseContactBean tell a department from a person.
		return TYPE_DEPT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getId());
		dest.writeString(getName());
	}

	public static final Parcelable.Creator<ContactDeptBean> CREATOR = new Parcelable.Creator<ContactDeptBean>() {
		@Override
		public ContactDeptBean createFromParcel(Parcel source) {
			ContactDeptBean bean = new ContactDeptBean();
			bean.setId(source.readString());
			bean.setName(source.readString());
			return bean;
		}

		@Override
		public ContactDeptBean[] newArray(int size) {
			return new ContactDeptBean[size];
		}
	};
}

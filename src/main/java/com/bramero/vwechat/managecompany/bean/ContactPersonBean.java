/*
 * A person node of the org tree: getType returns TYPE_PERSON, and five string fields are added to
 * the inherited id and name. A Parcel carries id, name, phoneNum, job, headUrl, deptName and dept,
 * in that order.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

/**
 * A member of a department: number, job, department and head picture.
 */
@NotProguard
public class ContactPersonBean extends BaseContactBean {
	private String phoneNum;
	private String job;
	private String headUrl;
	private String deptName;
	private String dept;

	public ContactPersonBean() {
	}

	@Override
	public int getType() {
		// Lists holding BaseContactBean use this value to tell a person from a department.
		return TYPE_PERSON;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the whole format, since a Parcel stores no field names; it must match
		// createFromParcel one to one.
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeString(phoneNum);
		dest.writeString(job);
		dest.writeString(headUrl);
		dest.writeString(deptName);
		dest.writeString(dept);
	}

	public static final Parcelable.Creator<ContactPersonBean> CREATOR = new Parcelable.Creator<ContactPersonBean>() {
		@Override
		public ContactPersonBean createFromParcel(Parcel source) {
			ContactPersonBean bean = new ContactPersonBean();
			// Reads mirror the write order exactly. Swapping two reads would silently put, for
			// example, the job into phoneNum.
			bean.setId(source.readString());
			bean.setName(source.readString());
			// CREATOR is nested in the class, so it can set the private fields directly.
			bean.phoneNum = source.readString();
			bean.job = source.readString();
			bean.headUrl = source.readString();
			bean.deptName = source.readString();
			bean.dept = source.readString();
			return bean;
		}

		@Override
		public ContactPersonBean[] newArray(int size) {
			return new ContactPersonBean[size];
		}
	};
}

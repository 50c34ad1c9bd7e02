package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Inviter details. Only the telephone and name are parcelled, so duty and userId come back null.
 */
public class InviterWorker implements Parcelable {
	/**
	 * 邀请人的电话
	 */
	private String inviterTelNum;
	/**
	 * 邀请人的姓名
	 */
	private String inviterName;
	/**
	 * 邀请人的职务
	 */
	private String inviterDuty;

	/**
	 * 邀请人的id
	 */
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public InviterWorker() {
	}

	public String getInviterDuty() {
		return inviterDuty;
	}

	public String getInviterName() {
		return inviterName;
	}

	public String getInviterTelNum() {
		return inviterTelNum;
	}

	public void setInviterDuty(String inviterDuty) {
		this.inviterDuty = inviterDuty;
	}

	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}

	public void setInviterTelNum(String inviterTelNum) {
		this.inviterTelNum = inviterTelNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.inviterTelNum);
		dest.writeString(this.inviterName);
	}

	/**
	 * Reads in the order writeToParcel writes: telephone, then name.
	 */
	public InviterWorker(Parcel in) {
		this.setInviterTelNum(in.readString());
		this.setInviterName(in.readString());
	}

	public static final Parcelable.Creator<InviterWorker> CREATOR = new Parcelable.Creator<InviterWorker>() {
		@Override
		public InviterWorker createFromParcel(Parcel source) {
			return new InviterWorker(source);
		}

		@Override
		public InviterWorker[] newArray(int size) {
			return new InviterWorker[size];
		}
	};
}

package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable bean of three strings. Parcel order is perfect info, member level, region.
 */
public class EnterpriseCertificateInfoBean implements Parcelable {
	/**
	 * 完善资料信息
	 */
	private String corpPrefectInfo;
	private String memberLevel;
	/**
	 * 地区信息
	 */
	private String regionInfo;

	public EnterpriseCertificateInfoBean() {
	}

	public String getCorpPrefectInfo() {
		return corpPrefectInfo;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public String getRegionInfo() {
		return regionInfo;
	}

	public void setCorpPrefectInfo(String corpPrefectInfo) {
		this.corpPrefectInfo = corpPrefectInfo;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setRegionInfo(String regionInfo) {
		this.regionInfo = regionInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getCorpPrefectInfo());
		dest.writeString(this.getMemberLevel());
		dest.writeString(this.getRegionInfo());
	}

	/**
	 * Reads in the order writeToParcel writes. A new field must go at the same position in both.
	 */
	private EnterpriseCertificateInfoBean(Parcel in) {
		this.setCorpPrefectInfo(in.readString());
		this.setMemberLevel(in.readString());

		this.setRegionInfo(in.readString());
	}

	public static final Parcelable.Creator<EnterpriseCertificateInfoBean> CREATOR = new Parcelable.Creator<EnterpriseCertificateInfoBean>() {
		@Override
		public EnterpriseCertificateInfoBean createFromParcel(Parcel source) {
			return new EnterpriseCertificateInfoBean(source);
		}

		@Override
		public EnterpriseCertificateInfoBean[] newArray(int size) {
			return new EnterpriseCertificateInfoBean[size];
		}
	};

}

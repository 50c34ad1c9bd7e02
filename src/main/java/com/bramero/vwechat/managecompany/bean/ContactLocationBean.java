package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.StringUtils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@NotProguard
public class ContactLocationBean extends BaseContactBean implements Comparable<ContactLocationBean> {
	private String phoneNum;
	private String sortKey;
	private String alpha;
	private String photo_url;
	private int type = 1;

	public ContactLocationBean() {
	}

	@Override
	public boolean equals(Object o) {

		if (!(o instanceof ContactLocationBean)) {
			return false;
		}
		ContactLocationBean bean = (ContactLocationBean) o;
		return alpha == bean.getAlpha();
	}

	/**
	 * Computed once and cached, so a value from setAlpha or a parcel wins. An ASCII letter is
	 * uppercased; a char above 128 uses the first pinyin letter. Anything else, or a failed
	 * lookup, gives "#". Example: "bob" gives "B".
	 */
	public String getAlpha() {
		if (alpha == null) {
			if (sortKey != null && sortKey.trim().length() > 0) {
				char firstChar = sortKey.charAt(0);
				if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {
					alpha = String.valueOf(firstChar).toUpperCase();
				} else if (firstChar > 128) {
					String word;
					try {
						word = ToPinYin.getPinYin(sortKey);
						if (StringUtils.isNotEmpty(word)) {
							alpha = word.toUpperCase().substring(0, 1);
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (alpha == null) {
			alpha = "#";
		}
		return alpha;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public String getSortKey() {
		return sortKey;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return getAlpha().hashCode();
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor read by read. After unparceling, type is
		// back to its default of 1.
		dest.writeString(this.phoneNum);
		dest.writeString(this.sortKey);
		dest.writeString(this.alpha);
		dest.writeString(this.getId());
		dest.writeString(this.getName());
	}

	protected ContactLocationBean(Parcel in) {
		this.phoneNum = in.readString();
		this.sortKey = in.readString();
		this.alpha = in.readString();
		this.setId(in.readString());
		this.setName(in.readString());
	}

	public static final Parcelable.Creator<ContactLocationBean> CREATOR = new Parcelable.Creator<ContactLocationBean>() {
		@Override
		public ContactLocationBean createFromParcel(Parcel source) {
			return new ContactLocationBean(source);
		}

		@Override
		public ContactLocationBean[] newArray(int size) {
			return new ContactLocationBean[size];
		}
	};

	/**
	 * Equal letters compare as 0, so order within a letter depends on the sort used. A null
	 * argument makes this entry sort after it.
	 */
	@Override
	public int compareTo(ContactLocationBean another) {
		if (another != null) {
			String anotherStr = another.getAlpha();
			if (this.getAlpha().equals(anotherStr)) {
				return 0;
			} else {
				if ("#".equals(this.getAlpha())) {
					return -1;
				} else if ("#".equals(anotherStr)) {
					return 1;
				} else
					return this.getAlpha().compareTo(anotherStr);
			}

		}
		return 1;
	}
}

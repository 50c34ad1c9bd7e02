/*
 * Holds a rendered round group icon together with the GroupCircleIconBean it was drawn from, so
 * the image and its source data travel as one object.
 */
package com.bramero.vwechat.chatgroup.common.bean;

import android.graphics.Bitmap;

import com.bramero.vwechat.NotProguard;

/**
 * 圆形群icon的bitmap对象
 */
@NotProguard
public class GroupIconBitmapBean {
	/** 圆形群icon的bitmap */
	private Bitmap bitmap;
	/** 产生该bitmap的相关对象 */
	private GroupCircleIconBean iconBean;

	/**
	 * Both values are stored as given and may be null; the setters replace either one later.
	 */
	public GroupIconBitmapBean(Bitmap bitmap, GroupCircleIconBean iconBean) {
		this.bitmap = bitmap;
		this.iconBean = iconBean;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public GroupCircleIconBean getIconBean() {
		return this.iconBean;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setIconBean(GroupCircleIconBean iconBean) {
		this.iconBean = iconBean;
	}

}

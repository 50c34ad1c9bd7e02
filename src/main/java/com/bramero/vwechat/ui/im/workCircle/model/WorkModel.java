/*
 * Holds one work-circle menu entry's display and launch data behind plain getters and setters, and
 * defines identity and order on two fields: entries are equal and hash by app_id, and sort
 * ascending by the integer value of sort.
 */
package com.bramero.vwechat.ui.im.workCircle.model;

import android.graphics.drawable.Drawable;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class WorkModel implements Comparable<WorkModel> {
	/**
	 * 图标
	 */
	private int icon;

	private String iconUril;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 标签
	 */
	private boolean showTag;

	/**
	 * 操作Activity类名
	 */
	private String className;

	//应用ID
	private String app_id;
	//应用版本
	private String app_version;
	//应用入口地址
	private String appSrc;
	//应用图标
	private Drawable appIcon;
	//菜单排序
	private String sort;
	//菜单应用类型
	private int workType;
	
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowTag() {
		return showTag;
	}

	public void setShowTag(boolean showTag) {
		this.showTag = showTag;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getIconUril() {
		return iconUril;
	}

	public void setIconUril(String iconUril) {
		this.iconUril = iconUril;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getAppSrc() {
		return appSrc;
	}

	public void setAppSrc(String appSrc) {
		this.appSrc = appSrc;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public int getWorkType() {
		return workType;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof WorkModel) {
			WorkModel model = (WorkModel) o;
			// Equality rests on app_id alone, so entries that differ in title or icon but share an
			// app_id are equal; the receiver's app_id must be non-null.
			eq = this.app_id.equals(model.getApp_id());
		} else {
			// Falls back to Object identity, so null or any other type gives false.
			eq = super.equals(o);
		}
		return eq;
	}

	@Override
	public int hashCode() {
		// Matches equals, so hash-based collections treat entries with the same app_id as one;
		// app_id must be non-null.
		return app_id.hashCode();
	}

	@Override
	public int compareTo(WorkModel another) {
		String t_1 = this.getSort();
		String t_2 = another.getSort();
		// Both sort values must be decimal integer strings, or parseInt throws
		// NumberFormatException; the numeric order puts "3" before "10" (3 < 10 returns -1), where
		// comparing strings would put "10" first.
		int time_1 = Integer.parseInt(t_1);
		int time_2 = Integer.parseInt(t_2);
		if (time_1 > time_2) {
			return 1;
		}
		if (time_1 < time_2) {
			return -1;
		}
		return 0;
	}
}

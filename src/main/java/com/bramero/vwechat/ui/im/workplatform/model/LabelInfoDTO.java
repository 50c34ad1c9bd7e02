/*
 * Carries a label's numeric id, name and default text as a serializable bean, settable through the
 * full constructor or through individual setters.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class LabelInfoDTO implements Serializable {

	private int labelId; // 标签id
	private String labelIdName; // 标签名
	private String labelInfo; // 默认信息

	public LabelInfoDTO() {
		super();
	}

	/**
	 * Stores the three arguments unchecked, so a null name or info stays null.
	 */
	public LabelInfoDTO(int id, String name, String info) {
		super();
		labelId = id;
		labelIdName = name;
		labelInfo = info;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelIdName() {
		return labelIdName;
	}

	public void setLabelIdName(String labelIdName) {
		this.labelIdName = labelIdName;
	}

	public String getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(String labelInfo) {
		this.labelInfo = labelInfo;
	}

}

package com.bramero.vwechat.ui.im.serverno.model;

import com.bramero.vwechat.NotProguard;

/**
 * A parameter an HTML5 app asks its user for (biSquare.do getParams): shown in the order of paramId;
 * secretFlag "1" hides what is typed.
 */
@NotProguard
public class ParameterSet implements Comparable<ParameterSet> {
	private String paramId;
	private String paramName;
	private String secretFlag;
	private String value;

	@Override
	public int compareTo(ParameterSet o) {
		return String.valueOf(paramId).compareTo(String.valueOf(o.paramId));
	}

	public String getParamId() {
		return paramId;
	}

	public void setParamId(String paramId) {
		this.paramId = paramId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getSecretFlag() {
		return secretFlag;
	}

	public void setSecretFlag(String secretFlag) {
		this.secretFlag = secretFlag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

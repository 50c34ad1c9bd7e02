/*
 * Serializable pair of an id and an operation time, both held as strings.
 */
package com.bramero.vwechat.ui.address.weixin.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class InfoCount implements Serializable {

	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String operation_time;

	/**
	 * The only constructor, so each instance starts with both values, stored as given and possibly
	 * null; there is no no-arg constructor.
	 */
	public InfoCount(String id, String operation_time) {
		super();
		this.id = id;
		this.operation_time = operation_time;
	}

	public String getId() {
		return id;
	}

	public String getOperation_time() {
		return operation_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperation_time(String operation_time) {
		this.operation_time = operation_time;
	}

}

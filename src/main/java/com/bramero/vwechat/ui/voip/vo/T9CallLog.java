/*
 * Plain data holder for one call-log entry in T9 results: member id, srcType, name, phone, time
 * text, spell and t9Num strings, and a list of positions to highlight.
 */
package com.bramero.vwechat.ui.voip.vo;

import com.bramero.vwechat.NotProguard;

import java.util.ArrayList;

@NotProguard
public class T9CallLog extends T9ResultItem {
	private String memberId;
	private int srcType;
	/**
	 * Kept by reference: a list passed to setHighPositions and changed later shows those changes
	 * through getHighPositions.
	 */
	private ArrayList<Integer> highPositions;
	private String name;
	private String phone;
	/**
	 * Time is stored as text, ready to display, not as a number.
	 */
	private String time;
	private String spell;
	private String t9Num;

	public ArrayList<Integer> getHighPositions() {
		return highPositions;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getName() {
		return name;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getSpell() {
		return spell;
	}

	public int getSrcType() {
		return srcType;
	}

	public String getT9Num() {
		return t9Num;
	}

	public String getTime() {
		return time;
	}

	public void setHighPositions(ArrayList<Integer> highPositions) {
		this.highPositions = highPositions;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public void setT9Num(String t9Num) {
		this.t9Num = t9Num;
	}

	public void setTime(String time) {
		this.time = time;
	}



}

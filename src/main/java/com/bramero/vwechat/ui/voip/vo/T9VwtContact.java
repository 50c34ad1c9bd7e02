/*
 * Plain data holder for one contact in T9 results: member id, name, phone, department, avatar,
 * spell and t9Num strings, and a list of positions to highlight.
 */
package com.bramero.vwechat.ui.voip.vo;

import com.bramero.vwechat.NotProguard;

import java.util.ArrayList;

@NotProguard
public class T9VwtContact extends T9ResultItem {

	private String memberId;
	/**
	 * Kept by reference: a list passed to setHighPositions and changed later shows those changes
	 * through getHighPositions.
	 */
	private ArrayList<Integer> highPositions;
	private String name;
	private String phone;
	private String spell;
	private String t9Num;
	private String dept;
	/**
	 * Avatar is held as a String, exactly as given to setAvatar.
	 */
	private String avatar;
	
	public String getAvatar() {
		return avatar;
	}
	public String getDept() {
		return dept;
	}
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
	public String getT9Num() {
		return t9Num;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setDept(String dept) {
		this.dept = dept;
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
	public void setT9Num(String t9Num) {
		this.t9Num = t9Num;
	}
	
	
	
}

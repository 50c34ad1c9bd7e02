package com.bramero.vwechat.addressbook.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.ToPinYin;

/**
 * 本地联系人数据对象
 */

@NotProguard
public class ContactBeanTemp {

	/** 联系人ID */
	private String id;
	/** 联系人名字 */
	private String name;
	/** 联系人号码 */
	private String number;
	/** 联系人头像 */
	private String icon;
	/** 拼音 */
	private String spell;
	/** 首字拼音 */
	private String firstSpell;

	/** T9 */
	private String spellT9;
	/**
	 * T9 First
	 */

	private String spellT9First;
	/** 搜索匹配的格式 */
	private String resultIndex;

	public String getFirstSpell() {
		return firstSpell;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getResultIndex() {
		return resultIndex;
	}

	public String getSpell() {
		return spell;
	}

	public String getSpellT9() {
		return spellT9;
	}

	public String getSpellT9First() {
		return spellT9First;
	}

	/**
	 * @param firstSpell the firstSpell to set
	 */
	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
		// Setting firstSpell also derives spellT9First from it, so the two always match. A null
		// value throws here.
		setSpellT9First(CommonReq.getInstance(null).getT9String(
				firstSpell.toCharArray()));
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// A name change rebuilds spell and firstSpell, and through their setters both T9 fields.
		// Set the name through this method, not field by field.
		this.name = name;
		setSpell(ToPinYin.getFullSpell(name).toLowerCase());
		setFirstSpell(ToPinYin.getFirstSpell(name).toLowerCase());
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	public void setResultIndex(String resultIndex) {
		this.resultIndex = resultIndex;
	}

	/**
	 * @param spell the spell to set
	 */
	public void setSpell(String spell) {
		this.spell = spell;
		setSpellT9(CommonReq.getInstance(null).getT9String(spell.toCharArray()));
	}

	public void setSpellT9(String spellT9) {
		this.spellT9 = spellT9;
	}

	public void setSpellT9First(String spellT9First) {
		this.spellT9First = spellT9First;
	}

	@Override
	public String toString() {
		// Fields are joined with no separator. LocalContactOp's cache uses this string's byte
		// length to weigh entries.
		return id + name + number + icon + spell + firstSpell + spellT9
				+ spellT9First;
	}

}

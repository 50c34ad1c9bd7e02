/*
 * Data holder for one service-number menu entry, every field a string set and read through plain
 * getters and setters. Its only behavior is compareTo, which orders entries by the numeric value
 * of menusortone when both entries have one, otherwise by menusorttwo; menusortthree takes no part
 * in ordering.
 */
package com.bramero.vwechat.ui.im.serverno.model;

import android.text.TextUtils;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class MenuModel implements Comparable<MenuModel> {
	private String corpid;
	private String fixed_messages;
	private String graphic_message;
	private String keyvalue;
	private String lastmenutype;
	private String login;
	private String main_id;
	private String menuconn;
	private String menuid;
	private String menuname;
	/**
	 * The sort keys are stored as strings and parsed to int only inside compareTo.
	 */
	private String menusortone;
	private String menusortthree;
	private String menusorttwo;
	private String menutype;
	private String parentid;
	private String servicenoid;
	private String servicenomenu;
	private String urladdress;

	public String getCorpid() {
		return this.corpid;
	}

	public String getFixed_messages() {
		return this.fixed_messages;
	}

	public String getGraphic_message() {
		return this.graphic_message;
	}

	public String getKeyvalue() {
		return this.keyvalue;
	}

	public String getLastmenutype() {
		return this.lastmenutype;
	}

	public String getLogin() {
		return this.login;
	}

	public String getMain_id() {
		return this.main_id;
	}

	public String getMenuconn() {
		return this.menuconn;
	}

	public String getMenuid() {
		return this.menuid;
	}

	public String getMenuname() {
		return this.menuname;
	}

	public String getMenusortone() {
		return this.menusortone;
	}

	public String getMenusortthree() {
		return this.menusortthree;
	}

	public String getMenusorttwo() {
		return this.menusorttwo;
	}

	public String getMenutype() {
		return this.menutype;
	}

	public String getParentid() {
		return this.parentid;
	}

	public String getServicenoid() {
		return this.servicenoid;
	}

	public String getServicenomenu() {
		return this.servicenomenu;
	}

	public String getUrladdress() {
		return this.urladdress;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public void setFixed_messages(String fixed_messages) {
		this.fixed_messages = fixed_messages;
	}

	public void setGraphic_message(String graphic_message) {
		this.graphic_message = graphic_message;
	}

	public void setKeyvalue(String keyvalue) {
		this.keyvalue = keyvalue;
	}

	public void setLastmenutype(String lastmenutype) {
		this.lastmenutype = lastmenutype;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setMain_id(String main_id) {
		this.main_id = main_id;
	}

	public void setMenuconn(String menuconn) {
		this.menuconn = menuconn;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public void setMenusortone(String menusortone) {
		this.menusortone = menusortone;
	}

	public void setMenusortthree(String menusortthree) {
		this.menusortthree = menusortthree;
	}

	public void setMenusorttwo(String menusorttwo) {
		this.menusorttwo = menusorttwo;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setServicenoid(String servicenoid) {
		this.servicenoid = servicenoid;
	}

	public void setServicenomenu(String servicenomenu) {
		this.servicenomenu = servicenomenu;
	}

	public void setUrladdress(String urladdress) {
		this.urladdress = urladdress;
	}

	/**
	 * Each unparseable key is logged and counted as 0, so bad key text never makes this method
	 * throw.
	 */
	@Override
	public int compareTo(MenuModel another) {
		// Compare by the first-level sort key when both have one, else by the second-level key
		String sortOne = this.getMenusortone();
		String otherSortOne = another.getMenusortone();
		// Both first keys must be non-empty; if either is null or empty the whole comparison moves
		// to menusorttwo, even when the other entry has a first key. For example, "2" against ""
		// compares the two menusorttwo values instead.
		if ((!TextUtils.isEmpty(sortOne)) && TextUtils.isEmpty(otherSortOne) == false) {
			int sortOneValue;
			int otherSortOneValue;
			try {
				sortOneValue = Integer.parseInt(sortOne);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A non-numeric key such as "a" becomes 0, so it ties with "0", sorts after "-1"
				// and before "1".
				sortOneValue = 0;
			}

			try {
				otherSortOneValue = Integer.parseInt(otherSortOne);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				otherSortOneValue = 0;
			}

			if (sortOneValue > otherSortOneValue) {
				return 1;
			}

			if (sortOneValue < otherSortOneValue) {
				return -1;
			}

			// Equal first keys return 0 here without consulting menusorttwo.
			return 0;
		}

		// There is no emptiness check on this level: Integer.parseInt rejects null and empty
		// strings with NumberFormatException, so missing second keys also end up as 0.
		String sortTwo = this.getMenusorttwo();
		String otherSortTwo = another.getMenusorttwo();
		int sortTwoValue;

		try {
			sortTwoValue = Integer.parseInt(sortTwo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			sortTwoValue = 0;
		}

		int otherSortTwoValue;

		try {
			otherSortTwoValue = Integer.parseInt(otherSortTwo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			otherSortTwoValue = 0;
		}

		// Example: menusorttwo "5" against "12" gives 5 < 12, so -1 is returned and this entry
		// comes first.
		if (sortTwoValue > otherSortTwoValue) {
			return 1;
		}

		if (sortTwoValue < otherSortTwoValue) {
			return -1;
		}

		return 0;
	}
}

/*
 * Models one row of the subscribed-app list, which can be a plain app entry (type 0), a letter
 * section header (type 1) or a fixed top entry with a local image (type 2), each built by its own
 * constructor. Equality and hashing use appID alone, so an entry built from just an ID can stand
 * in as a lookup key for list searches. Sorting compares the upper-cased pinyin names with an
 * English Collator and, on a tie, puts the higher type first.
 */
package com.bramero.vwechat.ui.setting.subscribe.util;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.util.PinYinUtils;

import java.text.Collator;
import java.util.Locale;

@NotProguard
public class Item implements Comparable<Item> {
	/**
	 * Identity key for equals and hashCode; a section header stores its letter here, so headers
	 * with the same letter are equal.
	 */
	private String appID;
    private String appName;
    /**
     * Sort key read by compareTo, which calls toUpperCase on it.
     */
    private String appNamePY;
    /**
     * Set only by the five-argument constructor; removeItem in SubscribeUtil uses it to find this
     * entry's section header.
     */
    private String signLetter;
    private String appType;
    private String imageUrl;
    private String aboutUrl;
    private int type = 0;
    /**
     * For a section header, the number of entries listed under its letter; starts at 1 unless a
     * constructor sets it.
     */
    private int count = 1;

    public static final int ITEM = 0;
    public static final int SECTION = 1;
    public static final int TOP = 2;
    private int imageResource;  //本地图片资源

    /**
     * Lookup key: only appID is set, which is enough for List.contains and indexOf because
     * equality uses appID alone.
     */
    public Item(String appID) {
        super();
        this.appID = appID;
    }

    /**
     * Top entry: appID stays null and only name, pinyin and image resource are set.
     */
    public Item(String txt, String str, int res){
        this.appName = txt;
        this.appNamePY = str;
        this.imageResource = res;
        type = TOP;
    }

    /**
     * Section header: the title is both name and appID, and work becomes the starting count, so
     * new Item("A", 1) equals any header whose letter is "A".
     */
    public Item(String title, int work) {
        this.appName = title;
        this.appNamePY = PinYinUtils.toPinyin(title);
        this.appID = title;
        this.count = work;
        type = SECTION;
    }

    /**
     * Full app entry: the pinyin and its first letter are derived from the name here, so later
     * name changes through setAppName leave both unchanged.
     */
    public Item(String appName, String id, String type, String logo, String about) {
        this.appName = appName;
        this.appNamePY = PinYinUtils.toPinyin(this.appName);
        this.signLetter = PinYinUtils.getFirstLetter(appNamePY);
        this.appType = type;
        this.appID = id;
        this.imageUrl = logo;
        this.aboutUrl = about;
    }

    @Override
    public boolean equals(Object o) {
        if(this==o)return true;
        if(o==null)return false;
        if(o instanceof Item){
            Item other = (Item) o;
            return getAppID().equals(other.getAppID());
        }
        return false;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppNamePY(){
        return appNamePY;
    }

    public String getSignLetter() {
        return signLetter;
    }

    public String getAppType() {
        return appType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAboutUrl() {
        return aboutUrl;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getImageResource() {
        return imageResource;
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so entries with equal appIDs share a hash code.
        return getAppID().hashCode();
    }


    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppNamePY(String namePY){
        this.appNamePY = namePY;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSignLetter(String signLetter) {
        this.signLetter = signLetter;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return this.appName;
    }

    @Override
    public int compareTo(Item another) {
        Collator ch = Collator.getInstance(Locale.ENGLISH);
        // Tie on name: for example type 1 against type 0 gives 1.compareTo(0) > 0, so the result
        // is -1 and the header sorts first.
        if (0 == ch.compare(this.getAppNamePY().toUpperCase(), another.getAppNamePY().toUpperCase())) {
            if (Integer.valueOf(this.getType()).compareTo(Integer.valueOf(another.getType())) > 0) {
                return -1;
            } else if (Integer.valueOf(this.getType()).compareTo(Integer.valueOf(another.getType())) < 0) {
                return 1;
            } else {
                return 0;
            }
        }
        // Different names: ordered by the collator's comparison of the upper-cased pinyin.
        return ch.compare(this.getAppNamePY().toUpperCase(), another.getAppNamePY().toUpperCase());
    }
}

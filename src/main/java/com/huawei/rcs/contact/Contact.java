package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

/**
 * Phone book contact entry.
 * 
 */
public class Contact {

    /**
     * Type codes are strings, and the same code can mean a different kind for phones and emails:
     * "2" is mobile for a phone but work for an email.
     */
    public final static String PHONE_TYPE_HOME = "1";
    public final static String PHONE_TYPE_MOBILE = "2";
    public final static String PHONE_TYPE_WORK = "3";
    public final static String PHONE_TYPE_OTHER = "7";
    public final static String EMAIL_TYPE_HOME = "1";
    public final static String EMAIL_TYPE_WORK = "2";
    public final static String EMAIL_TYPE_OTHER = "3";
    public final static String EMAIL_TYPE_MOBILE = "4";

    /**
     * Setters are protected, so only this package fills in a Contact; callers outside it get
     * read-only access.
     */
    private long id;
    private String displayName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String street;
    private String city;
    private String state;
    private String postcode;
    private String country;
    private long photoId;
    private String sortkey;
    private int starred;
	private String organise;
    private String organiseTitle;
    private String remarks;
    /**
     * phones and emails stay null until they are set, so the getters can return null rather than
     * an empty collection.
     */
    private List<Phone> phones = null;
    private HashMap<String, String> emails = null;

    /**
     * Return a contact entry's displayName attributes.
     * 
     * @return display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    protected void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Return a contact entry's firstName attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return first name.
     */
    public String getFirstName() {
        return firstName;
    }

    protected void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Return a contact entry's middleName attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return middle name.
     */
    public String getMiddleName() {
        return middleName;
    }

    protected void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Return a contact entry's lastName attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return last name.
     */
    public String getLastName() {
        return lastName;
    }

    protected void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Return a contact entry's street attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return street name.
     */
    public String getStreet() {
        return street;
    }

    protected void setStreet(String street) {
        this.street = street;
    }

    /**
     * Return a contact entry's city attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return city name.
     */
    public String getCity() {
        return city;
    }

    protected void setCity(String city) {
        this.city = city;
    }

    /**
     * Return a contact entry's state attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return state name.
     */
    public String getState() {
        return state;
    }

    protected void setState(String state) {
        this.state = state;
    }

    /**
     * Return a contact entry's postcode attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return postal code.
     */
    public String getPostcode() {
        return postcode;
    }

    protected void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Return a contact entry's country attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return country name.
     */
    public String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    /**
     * Return a contact entry's photoId attributes.
     * 
     * @return photo id.
     */
    public long getPhotoId() {
        return photoId;
    }

    protected void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * Return a contact entry's sortkey attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return provider sort string.
     */
    public String getSortkey() {
        return sortkey;
    }

    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    /**
     * Return a contact entry's starred attributes.
     * 
     * @return starred or not.
     */
    public int getStarred() {
        return starred;
    }

    protected void setStarred(int starred) {
        this.starred = starred;
    }

    /**
     * Return a contact entry's organise attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return organise.
     */
    public String getOrganise() {
        return organise;
    }

    protected void setOrganise(String organise) {
        this.organise = organise;
    }

    /**
     * Return a contact entry's organise_title attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return organise title.
     */
    public String getOrganise_title() {
        return organiseTitle;
    }

    protected void setOrganise_title(String organise_title) {
        this.organiseTitle = organise_title;
    }

    /**
     * Return a contact entry's remarks attributes.
     * 
     * If those attributes are not exist, they will be set to null.
     * 
     * @return remarks.
     */
    public String getRemarks() {
        return remarks;
    }

    protected void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Return a contact entry's id.
     * 
     * @return contact id.
     */
    public long getId() {
        return id;
    }

    protected void setId(long id) {
        this.id = id;
    }

    /**
     * Return a List<Phone> that includes the contact's original phone number.
     * 
     * @return the List<Phone> that includes the contact's original phone
     *         number.
     */
    public List<Phone> getPhones() {
        return phones;
    }

    /**
     * The list is stored as given, so later changes made by the caller show through getPhones.
     */
    protected void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    /**
     * Return a HashMap<String, String> that includes the contact's original
     * email address.
     * 
     * @return the HashMap<String, String> that includes the contact's original
     *         email address.
     */
    public HashMap<String, String> getEmails() {
        return emails;
    }

    protected void setEmails(HashMap<String, String> emails) {
        this.emails = emails;
    }

    /**
     * Return a contact entry's photo.
     * 
     * @param context This parameter provides the interfaces for application
     *            framework.
     * @return photo is returned.
     */
    public Bitmap getPhoto(Context context) {
        // The context argument is not used; the photo comes from ContactCache and is looked up by
        // contact id only.
        return ContactCache.getInstance().getPhoto(this.id);
    }
    
    /**
     * Return a contact entry's note.
     * 
     * @return note is returned.
     */
    public String getNote(){
        // Returns the first item string of the first phone that has presence, or an empty string,
        // not null, when there are no phones or none has presence.
        String note = "";
        
        if(this.phones != null){
        	for(Phone phone:phones){
        		// Null phones are skipped; the first phone with presence ends the search even if
        		// its item is empty.
        		if(phone != null && phone.getPresence() != null)
        			return phone.getPresence().getItemString(0);
        	}
        }
        
        return note;
    }

}

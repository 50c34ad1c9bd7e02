package com.huawei.rcs.contact;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Lightweight contact record for lists and search results; only this package fills it, through the
 * protected setters or the full constructor.
 */
public class ContactSummary {
    private long contactId;

    private String displayName;

    private long photoId;

    private int status;

    private boolean rcsUser;

    private String sortkey;

    private String note;

    private SearchMatchInfo searchMatchInfo;

    private HashMap<String, String> domains;

    /**
     * Leaves status at 0 and rcsUser false; all references, including domains, stay null until
     * set.
     */
    public ContactSummary() {
    }

    /**
     * Domains and search match info are not covered by this constructor and stay null.
     */
    public ContactSummary(long contactId, String displayName, long photoId, String sortkey,
            boolean rcsUser, int status, String note) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.photoId = photoId;
        this.sortkey = sortkey;
        this.rcsUser = rcsUser;
        this.status = status;
        this.note = note;
    }

    /**
     * Get the contact's id of Phone.
     * @return id of the contact.
     */
    public long getContactId() {
        return contactId;
    }

    protected void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Get the contact's displayName of Phone.
     * @return displayName of the contact.
     */
    public String getDisplayName() {
        return displayName;
    }

    protected void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the contact's photoId of Phone.
     * @return photoId of the contact.
     */
    public long getPhotoId() {
        return photoId;
    }

    protected void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * Get the contact's sortkey of Phone.
     * @return sortkey of the contact.
     */
    public String getSortkey() {
        return sortkey;
    }

    protected void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    /**
     * Whether the contact's type is rcs. 
     * @return true if the contact's type is rcs -- false if the type isn't rcs.
     */
    public boolean isRcsUser() {
        return rcsUser;
    }

    protected void setRcsUser(boolean rcsUser) {
        this.rcsUser = rcsUser;
    }

    /**
     * Get the status of the contact's capability.
     * @return status of the the contact's capability.
     */
    public int getStatus() {
        return status;
    }

    protected void setStatus(int status) {
        this.status = status;
    }

    /**
     * Get the note attribute of the contact.
     * @return note of the the contact.
     */
    public String getNote() {
        return note;
    }

    protected void setNote(String note) {
        this.note = note;
    }

    /**
     * Get the photo of the contact.
     * @param ctx This parameter provides the interfaces for application framework.
     * @return the photo of the contact.
     */
    public Bitmap getPhoto(Context ctx) {
        // ctx is not used; unlike Contact.getPhoto, this passes both the contact id and the photo
        // id to the cache.
        return ContactCache.getInstance().getPhoto(contactId, photoId);
    }

    protected void setSearchMatchInfo(SearchMatchInfo searchMatchInfo) {
        this.searchMatchInfo = searchMatchInfo;
    }

    /**
     * Get the begin of the corresponding search content.
     * @return begin of the corresponding search content.
     */
    public int getSearchMatchBegin() {
        // Without match info, begin and end are 0 and the content is an empty string, so callers
        // need no null check.
        return (searchMatchInfo == null) ? 0 : searchMatchInfo.getBegin();
    }

    /**
     * Get the end of the corresponding search content.
     * @return end of the corresponding search content.
     */
    public int getSearchMatchEnd() {
        return (searchMatchInfo == null) ? 0 : searchMatchInfo.getEnd();
    }

    /**
     * Get the content of the corresponding search content.
     * @return content of the corresponding search content.
     */
    public String getSearchMatchContent() {
        return (searchMatchInfo == null) ? "" : searchMatchInfo.getContent();
    }

    /**
     * Get the the contact's domain list.
     * @return contact's domain list.
     */
    public HashMap<String, String> getDomains() {
        // May return null; the map is shared with whoever set it, not copied.
        return domains;
    }

    protected void setDomains(HashMap<String, String> domains) {
        this.domains = domains;
    }
}

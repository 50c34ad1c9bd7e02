package com.huawei.rcs.eab;

/**
 * Lightweight subset of contact fields. The setters are protected, so only code in this package
 * fills it, and it has no ContentValues mapping. Strings are null and contactType is 0 until set.
 */
public class EabContactSummary {
    /**
     * The contact type between contact and Invited_contact.<br>
     */
    private int contactType;

    /**
     * The name of the contact.<br>
     */
    private String name;

    /**
     * The Uri of the contact.<br>
     */
    private String uri;

    /**
     * The Account of the contact.<br>
     */
    private String account;

    /**
     * The sortkey of the contact.<br>
     */
    private String sortKey;

    /**
     * Set contact type.
     * @param type the type to set.
     */
    protected void setContactType(int type) {
        contactType = type;
    }

    /**
     * Get contact type.
     */
    public int getContactType() {
        return contactType;
    }

    /**
     * Set contact name.
     * @param name the name to set.
     */
    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Get contact name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set contact Uri.
     * @param uri the uri to set.
     */
    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Get contact Uri.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Set contact Account.
     * @param account the account to set.
     */
    protected void setAccount(String account) {
        this.account = account;
    }

    /**
     * Get contact Account.
     */
    public String getAccount() {
        return account;
    }

    /**
     * Set sortKey.
     * @param sortKey the sortKey to set.
     */
    protected void setSortKey(String sortKey) {
        // Named sortKey here, while EabContact uses sortkey; both describe the same SortKey
        // column.
        this.sortKey = sortKey;
    }

    /**
     * Get sortKey.
     */
    public String getSortKey() {
        return sortKey;
    }
}

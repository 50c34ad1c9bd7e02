package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * The class is used to save the information of Pubgroup.
 * <p>
 * It just includes summary information of pubgroup, doesn't include members' information.
 */
public class PubGroupSummary implements Serializable {

    /**
     * Holds only the five text fields below. There is no member list, permit type or URL, so a
     * summary cannot run group operations the way PubGroup does.
     */
    private String groupId;

    private String name;

    private String number;

    private String description;

    private String bulletin;

    /**
     * The setters are protected, so only package code fills in a summary. Outside callers get
     * read-only access.
     */
    protected void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Gets the group's uri of the pubgroup.
     * 
     * @return the group's uri of the pubgroup.
     */
    public String getGroupId() {
        return groupId;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name of the pubgroup.
     * 
     * @return the name of the pubgroup.
     */
    public String getName() {
        return name;
    }

    protected void setNumber(String number) {
        this.number = number;
    }

    /**
     * Gets the user id of the pubgroup.
     * 
     * @return the user id of the pubgroup.
     */
    public String getNumber() {
        return number;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description of the pubgroup.
     * 
     * @return the description of the pubgroup.
     */
    public String getDescription() {
        return description;
    }

    protected void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    /**
     * Gets the announcement information of the pubgroup.
     * 
     * @return the announcement information of the pubgroup.
     */
    public String getBulletin() {
        return bulletin;
    }
}

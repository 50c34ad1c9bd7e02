/*
 * Serializable holder for an int id and two strings, firstRelation and lastRelation, with only
 * getters and setters. It declares no constructor, so new instances start with id 0 and both
 * strings null until the setters run.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class Org implements Serializable {

    /**
     * ID
     */
    private int id;

    private String firstRelation;

    private String lastRelation;

    public String getFirstRelation() {
        return firstRelation;
    }

    public int getId() {
        return id;
    }

    public String getLastRelation() {
        return lastRelation;
    }

    public void setFirstRelation(String firstRelation) {
        this.firstRelation = firstRelation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastRelation(String lastRelation) {
        this.lastRelation = lastRelation;
    }



}

/*
 * Describes one emoji package: its id, name, status, thumbnail, zip file, change date, optional
 * position and emoji list, all held as strings except the list. Equality and hashing rest on the
 * id alone. compareTo sorts packages numerically by position and falls back to the id when either
 * package has no position, which is the case when parseEmPkg finds no emPkgPos key.
 */
package com.bramero.emotionpage.bean;

import androidx.annotation.NonNull;

import java.util.List;

public class EmPackage implements Comparable<EmPackage> {
    private String changeDate;
    private String emPkgId;
    private String emPkgName;
    private String emPkgPos;
    private String emPkgStatus;
    private String emPkgThn;
    private String emPkgZipfile;

    private List<Emoji> emLists;

    public EmPackage() {
    }

    public EmPackage(String emPkgId, String emPkgName, String emPkgThn, String emPkgStatus, String emPkgZipfile, String changeDate) {
        this.emPkgId = emPkgId;
        this.emPkgName = emPkgName;
        this.emPkgThn = emPkgThn;
        this.emPkgStatus = emPkgStatus;
        this.emPkgZipfile = emPkgZipfile;
        this.changeDate = changeDate;
    }

    public EmPackage(String emPkgId, String emPkgName, String emPkgThn, String emPkgStatus, String emPkgZipfile, String changeDate, String emPkgPos, List<Emoji> emLists) {
        this.emPkgId = emPkgId;
        this.emPkgName = emPkgName;
        this.emPkgThn = emPkgThn;
        this.emPkgStatus = emPkgStatus;
        this.emPkgZipfile = emPkgZipfile;
        this.changeDate = changeDate;
        this.emPkgPos = emPkgPos;
        this.emLists = emLists;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals here is identity, so the same instance is always equal to itself, even
        // with null fields.
        if(super.equals(obj)){
            return true;
        }else if(obj==null || !(obj instanceof EmPackage) || emPkgId == null || emPkgStatus == null){
            return false;
        }
        return emPkgId.equals(((EmPackage) obj).getEmPkgId());
    }

    public String getChangeDate() {
        return changeDate;
    }

    public List<Emoji> getEmLists() {
        return emLists;
    }

    public String getEmPkgId() {
        return emPkgId;
    }

    public String getEmPkgName() {
        return emPkgName;
    }

    public String getEmPkgPos() {
        return emPkgPos;
    }

    public String getEmPkgStatus() {
        return emPkgStatus;
    }

    public String getEmPkgThn() {
        return emPkgThn;
    }

    public String getEmPkgZipfile() {
        return emPkgZipfile;
    }

    @Override
    public int hashCode() {
        // Hashes only emPkgId, the one field equals compares, so equal packages share a hash.
        return emPkgId.hashCode();
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public void setEmLists(List<Emoji> emLists) {
        this.emLists = emLists;
    }

    public void setEmPkgId(String emPkgId) {
        this.emPkgId = emPkgId;
    }

    public void setEmPkgName(String emPkgName) {
        this.emPkgName = emPkgName;
    }

    public void setEmPkgPos(String emPkgPos) {
        this.emPkgPos = emPkgPos;
    }

    public void setEmPkgStatus(String emPkgStatus) {
        this.emPkgStatus = emPkgStatus;
    }

    public void setEmPkgThn(String emPkgThn) {
        this.emPkgThn = emPkgThn;
    }

    public void setEmPkgZipfile(String emPkgZipfile) {
        this.emPkgZipfile = emPkgZipfile;
    }


    @Override
    public int compareTo(@NonNull EmPackage o) {
        int myPos;
        int objPos;
        // Both packages need a position for position order; if either lacks one, both are compared
        // by id instead. The value used, position or id, must be a decimal integer string, or
        // Integer.parseInt throws NumberFormatException.
        if(getEmPkgPos() != null && o.getEmPkgPos() != null) {
            myPos = Integer.parseInt(getEmPkgPos());
            objPos = Integer.parseInt(o.getEmPkgPos());
        }else{ //没有位置时按Id排序
            myPos = Integer.parseInt(getEmPkgId());
            objPos = Integer.parseInt(o.getEmPkgId());
        }
        // Negative puts this package first: positions "3" and "10" give 3 - 10 = -7, so the order
        // is numeric, where string order would put "10" before "3".
        return myPos - objPos;
    }
}

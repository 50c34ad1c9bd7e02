/*
 * Holds one company identity of the logged-in user as strings plus two flags, with getters and
 * setters and no logic. It is Serializable, so one identity or a list of them can be put into an
 * Intent or Bundle, or written out and read back. Every field starts null or false until a setter
 * fills it.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

/**
 * One identity of the logged-in user: a company membership, as the login reply's companyList gives
 * it (LoginUtil.parseEnterpriseInfo keeps the list and the current one).
 */
@NotProguard
public class EnterpriseInfo implements Serializable {
    /**
     * Fixed at 1, so copies written earlier can still be read after changes that keep
     * serialization compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The company and member ids are kept as strings; nothing here checks or converts them.
     */
    private String corpId;
    private String memberID;
    private String companyName;
    private String shortName;
    private String userName;
    private String headPhotoUrl;
    private String departmentName;
    private String cliqueId;
    private String apkCropImg;
    private String apkDeptImg;
    /** The member manages the company's address book on the web. */
    private boolean internetManager;
    /** The company is managed on the web (internet edition). */
    private boolean internet;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getCliqueId() {
        return cliqueId;
    }

    public void setCliqueId(String cliqueId) {
        this.cliqueId = cliqueId;
    }

    public String getApkCropImg() {
        return apkCropImg;
    }

    public void setApkCropImg(String apkCropImg) {
        this.apkCropImg = apkCropImg;
    }

    public String getApkDeptImg() {
        return apkDeptImg;
    }

    public void setApkDeptImg(String apkDeptImg) {
        this.apkDeptImg = apkDeptImg;
    }

    /**
     * This boolean getter uses the get prefix while isInternet uses is, so code that looks the
     * value up by accessor name has to use this form.
     */
    public boolean getInternetManager() {
        return internetManager;
    }

    public void setInternetManager(boolean internetManager) {
        this.internetManager = internetManager;
    }

    public boolean isInternet() {
        return internet;
    }

    public void setInternet(boolean internet) {
        this.internet = internet;
    }
}

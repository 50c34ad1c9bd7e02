/*
 * Holds update metadata: download URL, enforce flag, version history, version name and code,
 * description, package name and a gray flag. Plain getters and setters carry the values, and only
 * the version-history setter normalises its input.
 */
package com.bramero.vwechat.util.newVersion.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class UpdateInfo {
  private String url;
  private String enforce;
  private String version_his;
  private String ver;
  private String descs;
  private String apkName;
  private Integer versionCode;
  /**
   * Defaults to false when no value is set.
   */
  private boolean isGray = false;


  public String getApkName() {
    return apkName;
  }

  public String getDescs() {
    return descs;
  }

  public String getEnforce() {
    return enforce;
  }

  public String getUrl() {
    return url;
  }

  public String getVer() {
    return ver;
  }

  public Integer getVersionCode() {
    return versionCode;
  }

  public String getVersion_his() {
    return version_his;
  }

  public boolean isGray() {
    return isGray;
  }

  public void setApkName(String apkName) {
    this.apkName = apkName;
  }

  public void setDescs(String descs) {
    this.descs = descs;
  }

  public void setEnforce(String enforce) {
    this.enforce = enforce;
  }

  public void setGray(boolean gray) {
    isGray = gray;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setVer(String ver) {
    this.ver = ver;
  }

  public void setVersionCode(Integer versionCode) {
    this.versionCode = versionCode;
  }

  public void setVersion_his(String version_his) {
    // Null or the literal text "null" becomes an empty string, so the next line never works on
    // null.
    this.version_his = (null == version_his || "null".equals(version_his)) ? "" : version_his;
    // Every "v" is removed after lowercasing, so "V1.2.3" becomes "1.2.3".
    this.version_his = this.version_his.toLowerCase().replaceAll("v", ""); // 统一转小写并去掉字母v
  }
}

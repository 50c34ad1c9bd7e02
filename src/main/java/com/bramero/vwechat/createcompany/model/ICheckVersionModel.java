/*
 * Version contract: check a version string, and show an update dialog from an earlier result.
 */
package com.bramero.vwechat.createcompany.model;

public interface ICheckVersionModel {

    void showUpdateDialog(boolean isSuccess, String msg);

    void checkVersion(String version);
}

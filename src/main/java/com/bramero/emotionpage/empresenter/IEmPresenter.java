/*
 * Declares presenter actions for loading tabs, downloading an emoji package zip by URL and package
 * id, and looking up emoji info.
 */
package com.bramero.emotionpage.empresenter;

import com.bramero.emotionpage.emhttp.Callback;

public interface IEmPresenter {
    void getAllTab();
    void getWebTab();
    void downloadPkgAllEmjio(String pkgZipUrl, String pkgId);
    void getEmjioInfo(String pkgId, String emId);
    void getEmjioInfoById(String pkgId, String EmId, Callback callback);
}

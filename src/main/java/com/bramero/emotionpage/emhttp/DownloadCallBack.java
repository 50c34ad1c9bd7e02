/*
 * Reports download success, failure and in-progress updates, each as an untyped object.
 */
package com.bramero.emotionpage.emhttp;

public interface DownloadCallBack {
    public void onSucceed(Object obj);
    public void onFailure(Object obj);
    public void onDownloading(Object obj);
}

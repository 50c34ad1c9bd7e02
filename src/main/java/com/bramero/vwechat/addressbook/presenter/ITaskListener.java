/*
 * Callbacks through which an update-check task reports status, changed-record counts, failures,
 * timeouts, completion, progress and retries.
 */
package com.bramero.vwechat.addressbook.presenter;

public interface ITaskListener {
    void onStatus(String status, boolean silent);
    boolean onCountReceived(int count);
    void onNetworkError();
    void onTimeout();
    void onNoNews();
    void onAllDone();

    int getType();

	void onComplete();

    void onProgressUpdate(int totalNlist);

    void onRetry(int retryCount);
}

package com.bramero.vwechat.ui.address.db;

import com.bramero.vwechat.NotProguard;

/**
 * 
 * The interface used to update the progress for background updating methods.
 *
 */
@NotProguard
public interface IProgressUpdate {

    /**
     * Notify an other step is forward.
     */
    void onProgressForward();

    /**
     * Set precentage of the progress.
     * @param precentage
     */
    void setProgress(int precentage);

    /**
     * Notify error cause.
     * @param errorType
     */
    void onFailed(int errorType);
}

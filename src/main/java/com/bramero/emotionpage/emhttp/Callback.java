/*
 * Reports a request's outcome as an untyped success or failure object.
 */
package com.bramero.emotionpage.emhttp;

public interface Callback {
    public void onSucceed(Object obj);
    public void onFailure(Object obj);
}

package com.bramero.vwechat.ui.dialog;

/**
 * What a recording (audio, video, a location fix) hands back: the file it made, or why it failed.
 */
public interface IRecordLisener {

    void onSuccess(String filePath);

    void onFail(String msg);
}

package com.bramero.vwechat.ui.applicationSequare;

/**
 * How an app package download from the app square's file server ended.
 */
public enum DownloadStatus {
	Remote_File_Noexist,
	Local_Bigger_Remote,
	Download_From_Break_Success,
	Download_From_Break_Failed,
	Download_New_Success,
	Download_New_Failed
}

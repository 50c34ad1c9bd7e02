package com.bramero.library_tbs.webutil;

import android.os.Environment;

/**
 * File locations of the browser library.
 */
public class FileUtils extends WebUtilBase {

    /** The shared documents folder of the device, where saved pictures and downloads go. */
    public static String commonDocumentDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }
}

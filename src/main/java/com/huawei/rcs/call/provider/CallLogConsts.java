/*
 * Holds the call log content URI, built from CallLogsProvider's authority.
 */
package com.huawei.rcs.call.provider;

import android.net.Uri;

public class CallLogConsts {

    public static class Calls{
        public static final Uri CONTENT_URI = Uri.parse("content://" + CallLogsProvider.AUTHORITY + "/calls");
    }

}

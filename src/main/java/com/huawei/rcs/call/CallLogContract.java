/*
 * Builds the call log URI, the provider's content URI plus calllog, once at class load.
 */
package com.huawei.rcs.call;

import android.net.Uri;

public final class CallLogContract {

    public static final Uri callLogUri = Uri.withAppendedPath(RichAddressBookProvider.getContentUri(),
            "calllog");
}

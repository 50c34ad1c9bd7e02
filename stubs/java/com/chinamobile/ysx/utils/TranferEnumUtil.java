package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.YSXMobileRTCSDKError;

import us.zoom.sdk.MobileRTCSDKError;

/**
 * Stand-in for the YSX video meeting SDK: the mapping of the meeting core's results to its own.
 */
public class TranferEnumUtil {
    public static YSXMobileRTCSDKError tranferMobileRTCSDKError(MobileRTCSDKError error) {
        return error == null ? null : YSXMobileRTCSDKError.valueOf(error.name());
    }
}

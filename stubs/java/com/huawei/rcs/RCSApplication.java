package com.huawei.rcs;

import android.app.Application;

/**
 * Stand-in for the Huawei RCS SDK's base Application (the SDK can't be had here). The SDK's own
 * start-up work lives in its native core; the app's Application builds on this plain one.
 */
public class RCSApplication extends Application {
}

package com.bramero.vwechat;

/**
 * Build constants. The Android build generates this class from its build flavour; here it is held
 * as source: the standard (not customized) edition.
 */
public final class BuildConfig {
    public static final boolean IS_CUSTOMIZED = false;
}

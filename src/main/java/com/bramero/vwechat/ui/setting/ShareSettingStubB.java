/*
 * Empty abstract class with no members, fields, methods or behavior.
 */
package com.bramero.vwechat.ui.setting;

public abstract class ShareSettingStubB {}

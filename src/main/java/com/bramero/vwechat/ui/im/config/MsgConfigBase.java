/*
 * Declares an empty abstract class that adds no fields or behavior.
 */
package com.bramero.vwechat.ui.im.config;

public abstract class MsgConfigBase {}

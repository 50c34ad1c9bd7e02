/*
 * Holds one string constant whose value equals its own name.
 */
package com.bramero.vwechat.ui.im.webUtils;

public class TbsCoreSettings          {

  public static final String TBS_SETTINGS_USE_SPEEDY_CLASSLOADER = "TBS_SETTINGS_USE_SPEEDY_CLASSLOADER";
}

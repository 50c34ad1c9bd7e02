package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * An app's detail as 1905 answers it: the app with its screenshots (publicImage1-4).
 */
@NotProguard
public class AppDetailInfoDTO extends CollectionAppDTO {
}

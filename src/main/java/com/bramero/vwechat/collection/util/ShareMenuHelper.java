/*
 * Declares only a nested listener interface that has no methods.
 */
package com.bramero.vwechat.collection.util;

public class ShareMenuHelper {

    /**
     * 分享选项监听器接口
     */
    public interface OnShareOptionSelectedListener {
    }
}

package com.bramero.vwechat.common;

/**
 * 条目点击
 */
public interface OnItemClick {

    /**
     * @param obj 数据
     */
    void onItemClick2(Object obj);
}

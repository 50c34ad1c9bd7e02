package com.bramero.vwechat.common.search;

import android.os.Parcelable;

/**
 * Parcelable contract for switching its owner into or out of search state.
 */
public interface SearchControler extends Parcelable {

    /**
     * 控制当前是否属于搜索状态
     * @param active active
     */
    void setActive(boolean active);

}

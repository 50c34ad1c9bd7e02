package com.bramero.vwechat.common.search;

/**
 * Presenter contract that adds search-state control and history recording to SearchListener's
 * onSearch and onClear callbacks.
 */
public interface SearchWithHistoryPresenter extends SearchListener {

    /**
     * @return 是否处于搜索状态
     */
    boolean end();

    /**
     * 记录一次搜索历史
     */
    void record();

    /**
     * 开始
     */
    void start();

    /**
     * 当前搜索状态
     */
    void setSearchActive(boolean active);

}

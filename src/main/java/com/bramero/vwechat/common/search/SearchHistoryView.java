package com.bramero.vwechat.common.search;

import java.util.List;

public interface SearchHistoryView {

    /**
     * 清除
     */
    void clear();

    /**
     * 上次搜索文本
     * @return String
     */
    String getQuery();

    /**
     * 直接显示搜索历史
     * @param history history
     */
    void showHistory(List<String> history);

    /**
     * 搜索文本
     * @param query query
     */
    void showQuery(String query);
}

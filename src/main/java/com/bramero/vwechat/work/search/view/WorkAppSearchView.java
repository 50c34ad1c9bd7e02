/*
 * Callbacks the search presenter drives: loading on and off, then results with FTP details.
 */
package com.bramero.vwechat.work.search.view;

import java.util.List;

public interface WorkAppSearchView {

    void showLoading();

    void showResults(List list, String ftpPassword, String ftpUsername, String ftpIp, String ftpPort);

    void hideLoading();
}

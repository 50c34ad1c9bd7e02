package com.bramero.vwechat.common.search;

/**
 * What CommonSearchLayout tells its screen: a search for the text typed, or the search box cleared.
 */
public interface SearchListener {

    void onSearch(String query);

    void onClear();
}

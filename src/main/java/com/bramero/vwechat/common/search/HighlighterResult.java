package com.bramero.vwechat.common.search;

/**
 * A list of search results that marks the searched text in its rows with the highlighter given.
 */
public interface HighlighterResult {
    void setHighlighter(TextViewHighLightUtil highlighter);
}

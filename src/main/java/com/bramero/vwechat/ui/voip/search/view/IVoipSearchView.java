/*
 * Callback through which search code hands a list of matched contacts to the screen.
 */
package com.bramero.vwechat.ui.voip.search.view;

import java.util.List;

public interface IVoipSearchView {

    void showSearchResults(List contacts);
}

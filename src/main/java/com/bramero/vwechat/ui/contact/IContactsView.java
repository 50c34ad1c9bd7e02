/*
 * Screen contract that a contacts presenter drives: full, paged and appended lists, search
 * results, per-row updates, loading and error indicators, and edit and multi-pick modes.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import java.util.List;

public interface IContactsView {
    void showEmpty();

    void showItems(List items);

    void showPage(List items, int start);

    void appendItems(List items);

    void hideProgress();

    void hideLoading();

    Context getContext();

    void showError(final boolean isLoadMore, final String desc);

    void setRefreshing(boolean on);

    void updateContactAt(int originalPosition, ContactItem item);

    void updateItem(int position, GenericContactItem item);

    void setEditable(boolean enable);

    void setMultiPick(boolean isMultiPick);

    void clearSelection();

    boolean isLoading();

    void showSearchResults(List items);
}

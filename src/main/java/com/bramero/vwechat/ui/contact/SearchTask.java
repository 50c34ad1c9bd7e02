/*
 * Runs one search on the presenter's pool. It keeps visible members of allItems that match the
 * query, trims, dedups and sorts them, then shows them if the view is still attached.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

class SearchTask implements Runnable {

    final String query;
    final ContactsPresenter presenter;

    SearchTask(ContactsPresenter p, String q) {
        this.presenter = p;
        this.query = q;
    }

    @Override
    public void run() {
        // Any query made only of digits selects numeric matching; blank queries never get here
        // because search rejects them.
        boolean isNumberSearch = TextUtils.isDigitsOnly(query);
        // The limit comes before distinct and sorted: the first 100 matches in allItems order are
        // kept, duplicates are then removed, so fewer than 100 may be shown, and only those are
        // sorted.
        List<ContactItem> items = StreamSupport.stream(presenter.allItems)
                .filter(new VisibleFilter(this))
                .filter(new QueryMatcher(this, isNumberSearch))
                .limit(100)
                .distinct()
                .sorted(presenter.sortComparator)
                .collect(Collectors.toList());

        if (presenter.isViewAttached()) {
            List<ContactItem> list = new ArrayList<>();
            list.addAll(items);
            presenter.viewRef.get().showSearchResults(list);
        }
    }

}

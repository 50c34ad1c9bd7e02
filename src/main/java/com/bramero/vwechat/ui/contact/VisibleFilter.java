/*
 * Keeps only member items (type 1) that the callback does not skip, and drops the current member
 * when hide-self is set, the same rule refreshView applies.
 */
package com.bramero.vwechat.ui.contact;

import java8.util.function.Predicate;

class VisibleFilter implements Predicate<ContactItem> {

    private final SearchTask searchTask;

    VisibleFilter(SearchTask task) {
        this.searchTask = task;
    }

    @Override
    public boolean test(ContactItem t) {
        return t != null && t.data != null
                && !(searchTask.presenter.isHideSelf() && t.data.getId().equals(ContactsPresenter.currentMemberId))
                && t.data.getType() == 1 && !searchTask.presenter.callback.shouldSkip(t.data);
    }
}

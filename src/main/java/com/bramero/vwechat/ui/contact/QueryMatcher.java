/*
 * A search predicate for SearchTask. Digit-only queries match phone, short and job numbers; any
 * other query matches name, spell, first spell and id.
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java8.util.function.Predicate;

class QueryMatcher implements Predicate<ContactItem> {

    private final SearchTask searchTask;
    private final boolean digitsOnly;

    QueryMatcher(SearchTask st, boolean digitsOnly) {
        this.searchTask = st;
        this.digitsOnly = digitsOnly;
    }

    @Override
    public boolean test(ContactItem item) {
        // Every tested item gets the query as its highlight, whether it matches or not.
        item.highlight = searchTask.query;
        WeixinInfo i = item.data;
        // Runs first, so a hidden member's phone number is already blank and a numeric search
        // cannot match it.
        searchTask.presenter.checkVisible(i);
        if (digitsOnly) {
            if (i.getTelNum() != null && i.getTelNum().contains(searchTask.query)) {
                return true;
            }
            if (i.getShortNum() != null && i.getShortNum().contains(searchTask.query)) {
                return true;
            }
            if (i.getJobNum() != null && i.getJobNum().contains(searchTask.query)) {
                return true;
            }
            return false;
        } else {
            if (i.getMemberName() != null && i.getMemberName().contains(searchTask.query)) {
                return true;
            }
            // The field is lowercased but the query is not, so "zh" matches a spell of "Zhang"
            // while "Zh" does not; the name above is compared as it is.
            if (i.getSpell() != null && i.getSpell().toLowerCase().contains(searchTask.query)) {
                return true;
            }
            if (i.getFirstSpell() != null && i.getFirstSpell().toLowerCase().contains(searchTask.query)) {
                return true;
            }
            if (i.getId() != null && i.getId().toLowerCase().contains(searchTask.query)) {
                return true;
            }
            return false;
        }
    }

}

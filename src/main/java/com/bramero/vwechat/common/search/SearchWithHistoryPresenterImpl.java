package com.bramero.vwechat.common.search;

import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * Links a SearchHistoryView to a SearchHistoryModel and tracks whether searching is active.
 * Searches and clears switch the view between showing a query and showing stored history, and
 * record saves the view's current query.
 */
public class SearchWithHistoryPresenterImpl implements SearchWithHistoryPresenter {

    private final SearchHistoryView view;
    private final SearchHistoryModel model;
    private boolean searchActive;

    public SearchWithHistoryPresenterImpl(SearchHistoryView view, String key) {
        this.view = view;
        this.model = new SearchHistoryModel(key);
    }

    @Override
    public boolean end() {
        // Returns true only when a search was active, after clearing the view, so callers can tell
        // whether anything was reset.
        if (searchActive) {
            searchActive = false;
            view.clear();
            view.showQuery("");
            return true;
        }
        searchActive = false;
        return false;
    }

    @Override
    public void onClear() {
        view.showHistory(model.loadHistory());
    }

    @Override
    public void onSearch(String query) {
        searchActive = true;
        // An empty query falls back to the stored history instead of searching for nothing.
        if (StringUtils.isNotEmpty(query)) {
            view.showQuery(query);
        } else {
            List<String> l = model.loadHistory();
            view.showHistory(l);
        }
    }

    @Override
    public void record() {
        // The model ignores empty queries.
        model.addRecord(view.getQuery());
    }

    @Override
    public void start() {
        try {
            List<String> history = model.loadHistory();
            // History is shown only when searching was not yet active; later calls while active
            // leave the view as it is.
            if (!searchActive) {
                view.showHistory(history);
            }
            searchActive = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSearchActive(boolean active) {
        this.searchActive = active;
    }
}

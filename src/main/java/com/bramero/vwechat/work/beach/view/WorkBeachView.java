package com.bramero.vwechat.work.beach.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;

import java.util.List;

/**
 * Screen contract for the work beach page. Lists are passed untyped, so callers decide the element
 * types.
 */
public interface WorkBeachView extends IActivity {

    void setSortPreference(SortSharedPre preference);

    void showDeskApplications(List applications);

    void showApplicationLabels(List labels);

    void showPreApplications(List preApplications);

    void refresh();

    void hideLoading2();
}

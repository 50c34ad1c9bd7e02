package com.bramero.vwechat.work.beach.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;

import java.util.List;

/**
 * Screen contract for the work beach page: the banners, the pre-installed apps (the top pager) and the desk apps
 * (the grid).
 */
public interface WorkBeachView extends IActivity, RequestView {

    void setSortPreference(SortSharedPre preference);

    void showBanners(List<BannerBean> banners);

    void showDeskApplications(List<CollectionAppDTO> applications);

    void showPreApplications(List<CollectionAppDTO> preApplications);

    void refresh();

    void hideLoading2();
}

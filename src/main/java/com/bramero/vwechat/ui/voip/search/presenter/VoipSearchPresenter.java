package com.bramero.vwechat.ui.voip.search.presenter;

import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.model.IVoipContactModel;
import com.bramero.vwechat.ui.voip.search.model.VoipContactModel;
import com.bramero.vwechat.ui.voip.search.view.IVoipSearchView;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one sectioned result list for the view. For a non-empty key, it adds a title row followed
 * by the matches for each non-empty source, in this order: recent calls, phone contacts, then the
 * company directory with the visibility rule applied. A source with no matches gets no title.
 * Creating the model in the constructor starts loading phone contacts.
 */
public class VoipSearchPresenter implements IVoipSearchPresenter {
    private final IVoipSearchView view;
    private final IVoipContactModel model;

    public VoipSearchPresenter(IVoipSearchView view){
        this.view = view;
        model = new VoipContactModel();
    }

    @Override
    public void search(String key) {
        // A null or empty key sends null to the view instead of running any search.
        if (StringUtils.isNotEmpty(key)){
            List showList = new ArrayList();
            List list = model.searchRecentCalls(key);
            if (null != list && !list.isEmpty()){
                showList.add(new VoipContactSearchBean("最近通话", VoipContactSearchBean.TYPE_TITLE));
                showList.addAll(list);
            }

            list = model.searchLocalContacts(key);
            if (null != list && !list.isEmpty()){
                showList.add(new VoipContactSearchBean("本地联系人", VoipContactSearchBean.TYPE_TITLE));
                showList.addAll(list);
            }

            list = model.searchCompanyFiltered(key);
            if (null != list && !list.isEmpty()){
                showList.add(new VoipContactSearchBean("单位", VoipContactSearchBean.TYPE_TITLE));
                showList.addAll(list);
            }

            // When no source matches, the view receives an empty list, which differs from the null
            // sent for an empty key.
            view.showSearchResults(showList);
        } else {
            view.showSearchResults(null);
        }
    }

    @Override
    public void refresh() {
        // Starts reloading recent calls in the background; results already shown are not updated.
        model.refreshRecentCalls();
    }
}

/*
 * Turns a search string into one flat list for the view: local contact matches come first and
 * company matches second, and each non-empty group is preceded by a header bean of type 0. The
 * finished list goes to the view in one showSearchResults call. An empty or null search string
 * sends null to the view instead of a list. refresh only asks the model, created in the
 * constructor, to reload its recent calls.
 */
package com.bramero.vwechat.ui.voip.voipselect.presenter;

import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.model.IVoipContactModel;
import com.bramero.vwechat.ui.voip.search.model.VoipContactModel;
import com.bramero.vwechat.ui.voip.search.view.IVoipSearchView;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VoipSearchPresenter implements IVoipSearchPresenter {

    /**
     * Built by the constructor, so every presenter has its own model instance.
     */
    private final IVoipContactModel model;

    private final IVoipSearchView view;

    public VoipSearchPresenter(IVoipSearchView view) {
        this.view = view;
        this.model = new VoipContactModel();
    }

    @Override
    public void search(String content) {
        if (StringUtils.isNotEmpty(content)) {
            List<VoipContactSearchBean> result = new ArrayList<>();

            // 搜索本地联系人
            List<VoipContactSearchBean> localSearch = model.searchLocalContacts(content);
            // A header is only added when its group has matches, so an empty group leaves no
            // orphan title row.
            if (localSearch != null && !localSearch.isEmpty()) {
                // Type 0 is the value the contacts adapter maps to its title row holder.
                result.add(new VoipContactSearchBean("\u672c\u5730\u8054\u7cfb\u4eba", 0));
                result.addAll(localSearch);
            }

            // 搜索单位
            List<VoipContactSearchBean> companySearch = model.searchCompanyFiltered(content);
            if (companySearch != null && !companySearch.isEmpty()) {
                result.add(new VoipContactSearchBean("\u5355\u4f4d", 0));
                result.addAll(companySearch);
            }

            // When both groups are empty this passes an empty list, not null; only empty input
            // yields null.
            view.showSearchResults(result);

        } else {
            // Null is sent for empty input, and the adapter's item count treats a null list as
            // zero rows.
            view.showSearchResults(null);
        }
    }

    @Override
    public void refresh() {
        model.refreshRecentCalls();
    }


}

/*
 * Fills the group tab when it is built. The department map and the general member list are each
 * shown first from the model's direct return value and then again from its listener. A callback
 * result is copied into a new collection and shown only when non-empty, so an empty reply never
 * blanks what is already displayed.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.IGroupFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.IGroupFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoipGroupFragPresenter  implements IGroupFragPresenter {

    private final IGroupFragView view;

    public VoipGroupFragPresenter(final IGroupFragView view) {
        this.view = view;
        view.showGroups(VoipSelectModel.getInstance().getDeptsByCorp(new VoipSelectModel.LoadDataListener() {
            @Override
            public void refresh(Object object) {
                // Copying detaches the view's map from the object the model passed in.
                Map groups = new HashMap();
                groups.putAll((Map) object);
                if (groups.size() > 0) {
                    view.showGroups(groups);
                }
            }
        }));
        view.showGeneralMembers(VoipSelectModel.getInstance().getGroupMembers(new VoipSelectModel.LoadDataListener() {
            @Override
            public void refresh(Object object) {
                List members = new ArrayList();
                members.addAll((List) object);//成员内容
                if (members.size() > 0) {
                    view.showGeneralMembers(members);
                }
            }
        }));
    }
}

/*
 * Passes group-data change callbacks from VoipSelectModel to the VoipGroupFragment given at
 * construction, whose presenter then refreshes.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

class VoipGroupFragment$1 implements VoipSelectModel.iSelectGDatalistener {
    final VoipGroupFragment fragment;

    VoipGroupFragment$1(VoipGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupChanged() {
        // The presenter is read at callback time, so it must be set before any change arrives.
        this.fragment.presenter.refresh();
    }
}

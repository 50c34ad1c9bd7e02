/*
 * Passes custom-data change callbacks from VoipSelectModel to the VoipCustomFragment given at
 * construction, whose presenter then refreshes.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

class VoipCustomFragment$1 implements VoipSelectModel.iSelectCDatalistener {
    final VoipCustomFragment fragment;

    VoipCustomFragment$1(VoipCustomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCustomChanged() {
        // The presenter is read at callback time, so it must be set before any change arrives.
        this.fragment.presenter.refresh();
    }
}

/*
 * Passes local-data change callbacks from VoipSelectModel to the VoipLocalFragment given at
 * construction, whose presenter then refreshes.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

class VoipLocalFragment$1 implements VoipSelectModel.iSelectLDatalistener {
    final VoipLocalFragment fragment;

    VoipLocalFragment$1(VoipLocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocalChanged() {
        // The presenter is read at callback time, so it must be set before any change arrives.
        this.fragment.presenter.refresh();
    }
}

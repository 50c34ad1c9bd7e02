package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

/**
 * Refreshes the group fragment whenever the shared model reports a group-selection change.
 */
class VoipGroupFragment$1 implements VoipSelectModel.iSelectGDatalistener {
    final VoipGroupFragment this$0;

    VoipGroupFragment$1(VoipGroupFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onGroupChanged() {
        this.this$0.presenter.refresh();
    }
}

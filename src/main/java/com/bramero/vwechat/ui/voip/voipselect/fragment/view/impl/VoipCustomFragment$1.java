package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

/**
 * Refreshes the custom-number fragment whenever the shared model reports a custom-number change.
 */
class VoipCustomFragment$1 implements VoipSelectModel.iSelectCDatalistener {
    final VoipCustomFragment this$0;

    VoipCustomFragment$1(VoipCustomFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCustomChanged() {
        this.this$0.presenter.refresh();
    }
}

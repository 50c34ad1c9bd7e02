package com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl;

import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

/**
 * Refreshes the local-contacts fragment whenever the shared model reports a local-selection
 * change.
 */
class VoipLocalFragment$1 implements VoipSelectModel.iSelectLDatalistener {
    final VoipLocalFragment this$0;

    VoipLocalFragment$1(VoipLocalFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLocalChanged() {
        this.this$0.presenter.refresh();
    }
}

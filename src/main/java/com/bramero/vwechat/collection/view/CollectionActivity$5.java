package com.bramero.vwechat.collection.view;

import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.auth.AutoAuthManager;
import com.bramero.vwechat.util.UIHelper;

class CollectionActivity$5 implements AutoAuthManager.AutoAuthCallback {
    final CollectionActivity collectionActivity;

    CollectionActivity$5(final CollectionActivity collectionActivity) {
        this.collectionActivity = collectionActivity;
    }

    /**
     * Only a toast on either outcome; this callback does not start a sync.
     */
    @Override
    public void onSuccess() {
        UIHelper.showToastResource(this.collectionActivity, R.string.re_auth_success);
    }

    @Override
    public void onError(String errorMessage) {
        // Error text is appended directly after the failure string.
        UIHelper.showToast(this.collectionActivity, this.collectionActivity.getString(R.string.re_auth_failed) + errorMessage);
    }
}

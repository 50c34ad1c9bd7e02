package com.bramero.vwechat.collection.view;

import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.auth.AuthManager;
import com.bramero.vwechat.util.UIHelper;

class CollectionActivity$4 implements AuthManager.TokenRefreshCallback {
    final CollectionActivity collectionActivity;

    CollectionActivity$4(final CollectionActivity collectionActivity) {
        this.collectionActivity = collectionActivity;
    }

    @Override
    public void onSuccess() {
        // After a token refresh, sync resumes through the activity's syncManager.
        this.collectionActivity.syncManager.resumeSync();
    }

    @Override
    public void onError(String errorMessage) {
        // The message is the string resource followed directly by the error text.
        UIHelper.showToast(this.collectionActivity, this.collectionActivity.getString(R.string.token_refresh_failed) + errorMessage);
        this.collectionActivity.onTokenRefreshFailed();
    }
}

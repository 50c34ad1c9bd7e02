package com.bramero.vwechat.collection.view;

import android.util.Log;

import com.bramero.vwechat.collection.auth.AutoAuthManager;

class CollectionActivity$7 implements AutoAuthManager.AutoAuthCallback {
    final CollectionActivity collectionActivity;

    CollectionActivity$7(final CollectionActivity collectionActivity) {
        this.collectionActivity = collectionActivity;
    }

    @Override
    public void onSuccess() {
        Log.d("CollectionActivity", "Auto authentication successful, starting sync...");
        // Sync starts only if enabled, and syncCollections is posted to the UI thread.
        if (collectionActivity.syncManager.isSyncEnabled()) {
            collectionActivity.runOnUiThread(() -> startSync());
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Failure is only logged; the user sees no message.
        Log.w("CollectionActivity", "Auto authentication failed: " + errorMessage);
    }

    private void startSync() {
        this.collectionActivity.syncCollections();
    }
}

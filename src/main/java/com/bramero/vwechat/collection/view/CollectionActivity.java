/*
 * Shows the favourites kept in the local database and keeps them in step with the server. Items go
 * from CollectionDBHelper into CollectionAdapter, and the list is reloaded from the database after
 * a detail or note screen returns RESULT_OK and after a sync completes. A sync always starts with
 * AuthManager's token check, and only its success resumes SyncManager. The sync listener is added
 * in onCreate and removed in onDestroy, and it drives the progress bar. On start, an automatic
 * sign-in runs when AutoAuthManager asks for one; otherwise a sync starts only when it is enabled
 * and due.
 */
package com.bramero.vwechat.collection.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.adapter.CollectionAdapter;
import com.bramero.vwechat.collection.auth.AuthManager;
import com.bramero.vwechat.collection.auth.AutoAuthManager;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.model.CollectionItem;
import com.bramero.vwechat.collection.sync.SyncManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;

import java.util.List;

/**
 * 我的收藏: the favourites list (newest first). A tap opens the detail, a long press deletes, the add
 * button writes a note; the title bar's right button syncs with the favourites account, which is
 * signed in from the app's own user (AutoAuthManager).
 */
public class CollectionActivity extends BaseActivity {

    /**
     * Shared by the detail and add-note screens, so RESULT_OK from either one reloads the list.
     */
    private static final int REQUEST_CHANGE = 1;

    /**
     * Package-private, unlike the other fields.
     */
    SyncManager syncManager;
    private CollectionDBHelper dbHelper;
    private CollectionAdapter adapter;
    private TextView tvEmpty;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar)
                .fitsSystemWindows(true)
                .init();

        ((TextView) findViewById(R.id.a_topbar_title)).setText(getString(R.string.my_collection));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(v -> finish());
        // Goes through the token check rather than straight to SyncManager, so a sync never starts
        // with a token that has not been checked.
        findViewById(R.id.a_topbar_right_btn).setOnClickListener(v -> syncCollections());
        findViewById(R.id.btn_add_note).setOnClickListener(
                v -> startActivityForResult(new Intent(this, AddNoteActivity.class), REQUEST_CHANGE));
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        progressBar = findViewById(R.id.progress_bar);

        adapter = new CollectionAdapter(this);
        adapter.setOnItemClickListener((item, position) -> {
            Intent intent = new Intent(this, CollectionDetailActivity.class);
            intent.putExtra(CollectionDetailActivity.EXTRA_COLLECTION, item);
            startActivityForResult(intent, REQUEST_CHANGE);
        });
        // The long-press listener gets the item and its adapter position, which confirmDelete
        // needs to remove the row without a reload.
        adapter.setOnItemLongClickListener(this::confirmDelete);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_collection);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        dbHelper = CollectionDBHelper.getInstance(this);
        syncManager = SyncManager.getInstance(this);
        // Registered before any sync this screen starts, so that sync's onStart reaches the
        // progress bar.
        syncManager.addSyncListener(syncListener);
        // The list is filled from the database first, so the stored items show before any network
        // work finishes.
        loadItems();

        AutoAuthManager autoAuth = AutoAuthManager.getInstance(this);
        if (autoAuth.shouldAutoAuthenticate()) {
            // Success triggers a sync only when syncing is enabled; a failure is only logged and
            // leaves the local list as it is.
            autoAuth.authenticateAsync(new AutoAuthManager.AutoAuthCallback() {
                @Override
                public void onSuccess() {
                    Log.d("CollectionActivity", "Auto authentication successful, starting sync...");
                    if (syncManager.isSyncEnabled()) {
                        // Posted to the UI thread because syncCollections is otherwise called on
                        // the UI thread, from a click or from onCreate.
                        runOnUiThread(() -> syncCollections());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Log.w("CollectionActivity", "Auto authentication failed: " + errorMessage);
                }
            });
        } else if (syncManager.isSyncEnabled() && syncManager.needsSync()) {
            // Runs only when both checks pass; otherwise this screen makes no network call on
            // start.
            syncCollections();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed here so the sync manager no longer calls back into a finished screen.
        syncManager.removeSyncListener(syncListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or any other request code leaves the list untouched.
        if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) {
            loadItems();
        }
    }

    /**
     * Replaces the adapter's whole content with a fresh database read and shows the empty text
     * exactly when the read returns no items.
     */
    private void loadItems() {
        List<CollectionItem> items = dbHelper.getAllItems();
        adapter.setItems(items);
        tvEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes only after the dialog's positive button; the database row goes by the item's id and
     * the adapter row by its position, with no reload.
     */
    private void confirmDelete(CollectionItem item, int position) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_collection))
                .setMessage(getString(R.string.delete_collection_confirm))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    dbHelper.deleteItem(item.getId());
                    adapter.removeItem(position);
                    // Reads the adapter's count after the removal, so deleting the last item shows
                    // the empty text.
                    tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    void syncCollections() {
        // Does not sync by itself: ensureValidToken answers through tokenCallback, and only its
        // success resumes the sync.
        AuthManager.getInstance(this).ensureValidToken(tokenCallback);
    }

    /** After the token is checked or refreshed: the sync goes on, or the account is signed in again. */
    private final AuthManager.TokenRefreshCallback tokenCallback = new AuthManager.TokenRefreshCallback() {
        @Override
        public void onSuccess() {
            syncManager.resumeSync();
        }

        @Override
        public void onError(String errorMessage) {
            runOnUiThread(() -> {
                // The toast joins the localized prefix and the error text with no separator; a new
                // sign-in follows on the same UI-thread pass.
                UIHelper.showToast(CollectionActivity.this, getString(R.string.token_refresh_failed) + errorMessage);
                onTokenRefreshFailed();
            });
        }
    };

    /**
     * Signs in again through AutoAuthManager and only reports the result; it does not start
     * another sync.
     */
    void onTokenRefreshFailed() {
        AutoAuthManager.getInstance(this).reauthenticate(new AutoAuthManager.AutoAuthCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> UIHelper.showToastResource(CollectionActivity.this, R.string.re_auth_success));
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> UIHelper.showToast(CollectionActivity.this, getString(R.string.re_auth_failed) + errorMessage));
            }
        });
    }

    /** Shows the sync's progress and reloads the list when it is done; a refused token is refreshed. */
    private final SyncManager.SyncListener syncListener = new SyncManager.SyncListener() {
        @Override
        public void onStart() {
            runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
        }

        @Override
        public void onProgress(int progress, String message) {
            // Progress is only logged, so the UI shows a progress bar without a percentage.
            Log.d("CollectionActivity", "sync " + progress + "% " + message);
        }

        @Override
        public void onComplete() {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                // Hides the bar and reloads from the database in one UI pass, so the list shows
                // what the sync wrote.
                loadItems();
            });
        }

        @Override
        public void onError(String error) {
            // Hidden on every error before the branch, so neither path leaves it showing.
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            // Only this exact error string leads to a token refresh. It goes through
            // tokenCallback, so a good refresh resumes the sync and a failed one goes on to a new
            // sign-in; any other error is shown as a toast.
            if ("AUTHENTICATION_FAILED".equals(error)) {
                AuthManager.getInstance(CollectionActivity.this).refreshTokenAsync(tokenCallback);
            } else {
                runOnUiThread(() -> UIHelper.showToast(CollectionActivity.this, error));
            }
        }

        @Override
        public void onConflicts(List conflicts) {
            Log.d("CollectionActivity", conflicts.size() + " conflict(s), the server's copy kept");
        }
    };
}

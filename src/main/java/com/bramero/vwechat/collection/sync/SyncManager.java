/*
 * Keeps the local favourites database in step with the server through ApiService. The public start
 * methods queue a full or incremental sync on one background thread, so syncs and conflict
 * resolution run one at a time in the order they were submitted. Each run reports to the
 * registered SyncListener objects through notifyListeners. On success it records three checkpoints
 * in the sync_prefs SharedPreferences: its device-clock start time, and the server's time and
 * version. The incremental path reads those checkpoints to choose which local changes to upload,
 * then applies what the server returns, reporting newer local copies as conflicts.
 */
package com.bramero.vwechat.collection.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bramero.vwechat.collection.auth.AuthManager;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.model.CollectionItem;
import com.bramero.vwechat.collection.network.ApiService;
import com.bramero.vwechat.collection.network.AuthenticationException;
import com.bramero.vwechat.collection.network.SyncRequest;
import com.bramero.vwechat.collection.network.SyncResponse;
import com.bramero.vwechat.collection.network.SyncStatusResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 同步管理器，处理客户端数据同步逻辑
 */
public class SyncManager {
    /**
     * Lazily created by getInstance and shared by every caller for the life of the process.
     */
    private static SyncManager instance;

    private final CollectionDBHelper dbHelper;
    private final ApiService apiService;
    private final SharedPreferences prefs;
    private final ExecutorService executor;
    private final Context context;

    /**
     * True while a full or incremental sync task is running on the executor. The start methods
     * skip queuing while it is set, and the finally blocks clear it whether the run succeeds or
     * fails.
     */
    private boolean syncing = false;
    /**
     * A copy-on-write list lets notifyListeners iterate on the executor thread while other threads
     * add or remove listeners, without a ConcurrentModificationException.
     */
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<>();

    private SyncManager(Context context) {
        this.context = context;
        this.dbHelper = CollectionDBHelper.getInstance(context);
        this.apiService = ApiService.getInstance();
        this.prefs = context.getSharedPreferences("sync_prefs", Context.MODE_PRIVATE);
        // A single worker thread means a queued sync, or a conflict resolution, starts only after
        // the previous task has finished.
        this.executor = Executors.newSingleThreadExecutor();

        // 确保设备ID已生成
        if (!prefs.contains("device_id")) {
            // Generated once and persisted, so every later request from this install sends the
            // same id. apply() updates the in-memory prefs at once, so getDeviceId sees the id
            // even before the disk write completes.
            String deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
    }

    /**
     * 获取设备ID
     */
    private String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    /**
     * 获取单例实例
     */
    public static synchronized SyncManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls create one instance. Only the
        // application context is kept, and the context passed to later calls is ignored.
        if (instance == null) {
            instance = new SyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 检查是否需要同步
     */
    public boolean needsSync() {
        // 检查是否有变更
        long lastSync = prefs.getLong("last_sync_time", 0);
        // Integer division runs first: 3600000 / 2 = 1800000 ms, which is 30 minutes. With now =
        // 10,000,000 the threshold is 8,200,000, so a lastSync of 8,000,000 needs a sync. Before
        // the first sync lastSync is 0, so the result is true.
        long hourAgo = System.currentTimeMillis() - 3600000 / 2;

        // 如果超过半个小时没有同步，或者有本地变更
        return lastSync < hourAgo || dbHelper.hasChangesSince(prefs.getLong("last_local_sync_time", lastSync));
    }

    /**
     * 开始全量同步
     */
    public void startFullSync() {
        // A rejected call only logs; listeners get no callback.
        if (syncing) {
            Log.w("SyncManager", "Sync already in progress");
            return;
        }

        executor.execute(this::performFullSync);
    }

    /**
     * 开始增量同步
     */
    public void startIncrementalSync() {
        if (syncing) {
            Log.w("SyncManager", "Sync already in progress");
            return;
        }

        executor.execute(this::performIncrementalSync);
    }

    /**
     * Goes on once the account's token is valid: an incremental sync, which on a device that never
     * synced uploads every local favourite and takes every server one.
     */
    public void resumeSync() {
        startIncrementalSync();
    }

    /**
     * Syncing needs the favourites account to be signed in.
     */
    public boolean isSyncEnabled() {
        return AuthManager.getInstance(context).isLoggedIn();
    }

    /**
     * 解决冲突
     */
    public void resolveConflictsAsync(List<ConflictItem> resolvedConflicts) {
        // Runs on the same executor, so it waits behind any queued sync. It neither checks nor
        // sets the syncing flag.
        executor.execute(() -> resolveConflicts(resolvedConflicts));
    }

    /**
     * 执行全量同步
     */
    private void performFullSync() {
        try {
            syncing = true;
            notifyListeners(listener -> listener.onStart());

            // 1. 准备全量同步请求
            long localSyncStart = System.currentTimeMillis();
            // The device-clock time taken just before this request becomes last_local_sync_time,
            // the lower bound for the next incremental upload.
            SyncRequest request = new SyncRequest();
            request.setFullSync(true);
            request.setDeviceId(getDeviceId());

            // 2. 发送同步请求
            notifyListeners(listener -> listener.onProgress(20, "请求服务端数据..."));
            // The request is sent before anything local is touched. If it throws, the local data
            // and the checkpoints stay as they were.
            SyncResponse response = apiService.fullSync(request);

            // 3. 清空本地数据库
            notifyListeners(listener -> listener.onProgress(50, "清理本地数据..."));
            // Items and tombstones are wiped, so local edits and deletions not yet uploaded are
            // discarded and the server's set replaces them.
            dbHelper.clearItems();
            dbHelper.clearDeletedItems();

            // 4. 保存服务端数据
            notifyListeners(listener -> listener.onProgress(70, "保存服务端数据..."));
            // If an insert throws partway through, the catch reports an error after the clear, and
            // the checkpoints below are not written.
            for (CollectionItem item : response.getCollections()) {
                dbHelper.insertItem(item);
            }

            // 5. 更新同步状态
            prefs.edit()
                    .putLong("last_local_sync_time", localSyncStart)
                    .putLong("last_sync_time", response.getCurrentTime())
                    .putLong("last_sync_version", response.getCurrentVersion())
                    .apply();

            notifyListeners(listener -> listener.onComplete());
        } catch (AuthenticationException e) {
            Log.e("SyncManager", "Authentication failed during full sync", e);
            // Authentication failures are reported with a fixed code, so listeners can tell them
            // apart from other errors, which pass the exception's message.
            notifyListeners(listener -> listener.onError("AUTHENTICATION_FAILED"));
        } catch (Exception e) {
            Log.e("SyncManager", "Full sync failed", e);
            notifyListeners(listener -> listener.onError(e.getMessage()));
        } finally {
            syncing = false;
        }
    }

    /**
     * 执行增量同步
     */
    private void performIncrementalSync() {
        try {
            syncing = true;
            notifyListeners(listener -> listener.onStart());

            // 在开始同步前先强制修复所有时间戳

            dbHelper.fixZeroTimestamps();

            // 1. 准备增量同步请求
            long lastSyncTime = prefs.getLong("last_sync_time", 0);
            // Both server checkpoints default to 0 before any sync. The local checkpoint falls
            // back to last_sync_time only when no device-clock checkpoint has been stored yet.
            long lastSyncVersion = prefs.getLong("last_sync_version", 0);
            // Local changes carry device-clock timestamps, so they are selected against a
            // device-clock checkpoint taken before the query.
            long lastLocalSyncTime = prefs.getLong("last_local_sync_time", lastSyncTime);
            // An item edited after this instant but before the query below is uploaded now. It is
            // uploaded again next run, since its time is later than the new checkpoint, so it is
            // never skipped.
            long localSyncStart = System.currentTimeMillis();

            // 获取自上次同步后的变更
            List<CollectionItem> changedItems = dbHelper.getItemsUpdatedSince(lastLocalSyncTime);
            // Tombstones are selected against the same checkpoint as the changed items, so uploads
            // and deletions cover the same window.
            List<String> deletedIds = dbHelper.getDeletedClientIdsSince(lastLocalSyncTime);

            // 为所有没有clientId或时间戳为0的项目生成时间戳
            long currentTime = System.currentTimeMillis();
            // Repairs items before upload. Every repaired item gets the same currentTime value.
            for (CollectionItem item : changedItems) {
                boolean needsUpdate = false;

                // 检查clientId
                if (item.getClientId() == null || item.getClientId().isEmpty()) {
                    // The new id is written back below, so later syncs send the same id.
                    // processServerResponse matches server items to local rows by this id.
                    item.setClientId(UUID.randomUUID().toString());
                    needsUpdate = true;
                }

                // 检查创建时间
                if (item.getCreateTime() <= 0) {
                    // The `<= 0` test covers zero and negative times alike.
                    item.setCreateTime(currentTime);
                    needsUpdate = true;
                }

                // 检查更新时间
                if (item.getUpdateTime() <= 0) {
                    item.setUpdateTime(currentTime);
                    needsUpdate = true;
                }

                // 更新数据库中的项目
                if (needsUpdate) {
                    // At most one database write per item, and only for items that were changed
                    // above.
                    dbHelper.updateItem(item);
                }
            }

            SyncRequest request = new SyncRequest();
            request.setLastSyncTime(lastSyncTime);
            request.setLastSyncVersion(lastSyncVersion);
            request.setCollections(changedItems);
            request.setDeletedIds(deletedIds);
            request.setDeviceId(getDeviceId());

            // 2. 发送同步请求
            notifyListeners(listener -> listener.onProgress(30, "上传本地变更..."));
            // If this throws, nothing after it runs. Tombstones and checkpoints stay as they were,
            // so the next run resends the same changes.
            SyncResponse response = apiService.incrementalSync(request);

            // 3. 处理服务端变更
            notifyListeners(listener -> listener.onProgress(60, "处理服务端数据..."));
            // Server changes are applied before the tombstone purge and the checkpoint update. A
            // failure here therefore leaves both untouched.
            processServerResponse(response);

            // 4. 清理已删除项
            if (!deletedIds.isEmpty()) {
                // Tombstones are purged only when this request uploaded deletions, and only those
                // recorded before the device-clock checkpoint taken before the query.
                dbHelper.purgeDeletedBefore(localSyncStart);
            }

            // 5. 更新同步状态
            prefs.edit()
                    .putLong("last_local_sync_time", localSyncStart)
                    .putLong("last_sync_time", response.getCurrentTime())
                    .putLong("last_sync_version", response.getCurrentVersion())
                    .apply();

            notifyListeners(listener -> listener.onComplete());
        } catch (AuthenticationException e) {
            Log.e("SyncManager", "Authentication failed during sync", e);
            notifyListeners(listener -> listener.onError("AUTHENTICATION_FAILED"));
        } catch (Exception e) {
            Log.e("SyncManager", "Sync failed", e);
            notifyListeners(listener -> listener.onError(e.getMessage()));
        } finally {
            syncing = false;
        }
    }

    /**
     * 处理服务端响应
     */
    private void processServerResponse(SyncResponse response) {
        // 处理服务端变更
        for (CollectionItem serverItem : response.getCollections()) {
            // 检查本地是否有相同clientId的记录
            CollectionItem localItem = dbHelper.getItemByClientId(serverItem.getClientId());

            // Example: a local updateTime of 2000 against a server one of 1500 goes to
            // handleConflict. Equal times, or a newer server copy, take the else branch and
            // overwrite the local row.
            if (localItem == null) {
                // 本地不存在，直接添加
                dbHelper.insertItem(serverItem);
            } else {
                // 本地已存在，检查更新时间
                if (localItem.getUpdateTime() > serverItem.getUpdateTime()) {
                    // 本地更新，需要处理冲突
                    handleConflict(localItem, serverItem);
                } else {
                    // 服务端更新，使用服务端数据
                    serverItem.setId(localItem.getId());
                    // The server copy takes the local row id, so updateItem overwrites that row
                    // instead of adding a second one.
                    dbHelper.updateItem(serverItem);
                }
            }
        }

        // 处理服务端删除的项
        if (response.getDeletedIds() != null) {
            // Deletions are matched by clientId. Ids with no local row are ignored.
            for (String clientId : response.getDeletedIds()) {
                CollectionItem item = dbHelper.getItemByClientId(clientId);
                if (item != null) {
                    dbHelper.deleteItem(item.getId());
                }
            }
        }
    }

    /**
     * 处理数据冲突
     */
    private void handleConflict(CollectionItem localItem, CollectionItem serverItem) {
        // 简单策略：使用服务端数据

        ConflictItem conflict = new ConflictItem();
        conflict.setLocalItem(localItem);
        conflict.setServerItem(serverItem);
        // Marks the default outcome that is applied below.
        conflict.setResolution("server_wins"); // 默认策略

        // 通知监听器发生冲突
        List conflicts = new ArrayList<>();
        conflicts.add(conflict);

        // Listeners get a one-element list for each conflicting item, on the executor thread,
        // before anything is written.
        notifyListeners(listener -> listener.onConflicts(conflicts));

        // 应用默认策略
        serverItem.setId(localItem.getId());
        // The server copy is written whatever the listeners do, so the onConflicts callback only
        // informs.
        dbHelper.updateItem(serverItem);
    }

    /**
     * 解决冲突
     */
    private void resolveConflicts(List<ConflictItem> resolvedConflicts) {
        try {
            for (ConflictItem conflict : resolvedConflicts) {
                // 使用服务端数据覆盖本地记录
                CollectionItem resolved = conflict.getServerItem();
                // Reuses the local row id so the server copy overwrites that row. If one update
                // throws, rows updated earlier in the loop keep the change and the rest are
                // skipped.
                resolved.setId(conflict.getLocalItem().getId());

                // 更新本地数据库
                dbHelper.updateItem(resolved);
            }

            // Uses the same onComplete callback as a finished sync.
            notifyListeners(listener -> listener.onComplete());
        } catch (Exception e) {
            Log.e("SyncManager", "Resolve conflicts failed", e);
            notifyListeners(listener -> listener.onError("解决冲突失败: " + e.getMessage()));
        }
    }

    /**
     * 添加同步监听器
     */
    public void addSyncListener(SyncListener listener) {
        // The check keeps a listener from receiving each callback twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除同步监听器
     */
    public void removeSyncListener(SyncListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

    /**
     * 同步结果摘要
     */
    public String getSyncSummary() throws IOException {
        // Makes the status call on the caller's thread, not the executor, and any IOException
        // propagates to the caller.
        SyncStatusResponse status = apiService.getSyncStatus();

        StringBuilder summary = new StringBuilder();
        summary.append("服务端收藏总数: ").append(status.getTotalCount()).append("\n");
        // getLastUpdated is read as epoch milliseconds and formatted in the device's default time
        // zone.
        summary.append("最后更新时间: ").append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(status.getLastUpdated()))).append("\n");

        // 获取本地数据统计
        long localCount = dbHelper.countItems();
        summary.append("本地收藏总数: ").append(localCount).append("\n");

        // 获取待同步项目
        long pendingDeletes = dbHelper.countDeletedItems();
        // Only pending deletions are counted; when there are none, the line is left out.
        if (pendingDeletes > 0) {
            summary.append("待同步删除: ").append(pendingDeletes).append("项\n");
        }

        // 上次同步时间
        long lastSyncTime = prefs.getLong("last_sync_time", 0);
        // 0 is the prefs default, so it means no sync has completed.
        if (lastSyncTime > 0) {
            summary.append("上次同步时间: ").append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(lastSyncTime)));
        } else {
            summary.append("尚未同步");
        }

        return summary.toString();
    }

    // ConflictItem内部类
    public static class ConflictItem {

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public CollectionItem getLocalItem() {
            return localItem;
        }

        public void setLocalItem(CollectionItem localItem) {
            this.localItem = localItem;
        }

        public CollectionItem getServerItem() {
            return serverItem;
        }

        public void setServerItem(CollectionItem serverItem) {
            this.serverItem = serverItem;
        }

        /**
         * The local row as it was before the server copy was applied; resolveConflicts uses only
         * its row id.
         */
        private CollectionItem localItem;
        /**
         * The copy that overwrites the local row in both handleConflict and resolveConflicts.
         */
        private CollectionItem serverItem;
        private String resolution; // 冲突解决策略
    }

    /**
     * 同步监听器接口
     */
    public interface SyncListener {
        /**
         * Every callback runs on the sync executor thread. A started run ends with onComplete or
         * onError.
         */
        void onStart();
        /**
         * Full sync reports 20, 50 and 70, and incremental sync reports 30 and 60, each with a
         * status message.
         */
        void onProgress(int progress, String message);
        void onComplete();
        void onError(String error);
        /**
         * Holds ConflictItem objects, one per call.
         */
        void onConflicts(List conflicts);
    }

    // 对每个监听器执行的回调
    @FunctionalInterface
    private interface ListenerAction {
        void execute(SyncListener listener);
    }

    /**
     * Each listener's exception is caught and logged, so one failing listener neither stops the
     * others nor aborts the sync.
     */
    private void notifyListeners(ListenerAction action) {
        for (SyncListener listener : listeners) {
            try {
                action.execute(listener);
            } catch (Exception e) {
                Log.e("SyncManager", "Error notifying listener", e);
            }
        }
    }
}

/*
 * Supplies the data and event handling behind the message list screen. init() must run first:
 * until then the cache, preferences and MessageManager fields are null, and it also loads the
 * current member's local pin list. search() runs on a single-thread executor, reads conversations
 * through MessageManager and fills in missing names, times and unread counts with getListData. It
 * then filters by keyword, lets placeTopItems move pinned conversations to the front, and signals
 * the view's Handler with message 8 to pick up getSearchResults(). The inner Notifier, added by
 * registerNotifier and removed by unregisterNotifier, turns app broadcasts, connectivity changes
 * and pin changes into view calls and database updates.
 */
package com.bramero.vwechat.ui.im.list;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.workplatform.model.TopModel;
import com.bramero.vwechat.util.ToPinYin;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 *  Presenter for messages list activity's view.
 * </pre>
 */
public class MsgListPresenter {
    /**
     * Set in init from ACache.get(); it holds the pending "delete_id", the server pin list
     * "TOPLIST" and the substitute timestamps written by getListData.
     */
    private ACache cache;
    /**
     * The "topChatId" preferences file, keyed by member id, whose value is the locally pinned id
     * string read by parseTopIds.
     */
    private SharedPreferences sharedPrefs;
    private MessageManager messageManager;
    private Notifier notifier;
    /**
     * Maps a list id to a sender name, used to fill blank names in getListData; a type 1 broadcast
     * drops one entry and a type 3 broadcast clears it all.
     */
    private Map senderNameMap = new HashMap();
    /**
     * The result of the latest finished search, replaced whole by each run and read by the screen
     * after message 8.
     */
    private List searchResults = new ArrayList();
    /**
     * Starts at "-1", which parseTopIds treats as no pins.
     */
    private String topIdsRaw = "-1";
    /**
     * Locally pinned list ids parsed from the preferences; placeTopItems puts these right after
     * the server-pinned conversations.
     */
    public List topIds = new ArrayList();
    /**
     * placeTopItems appends the id of each conversation it pins from the cached "TOPLIST".
     */
    public List topListIds = new ArrayList();

    private MsgListView view;
    private MsgListActivity activity;

    /**
     * Starts true and turns false only when the network drops, so a reconnect is scheduled once
     * per return of the network rather than on every connectivity broadcast.
     */
    private boolean connected = true;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Rejects a null view; the activity is taken from the view, and init() must still be called
     * before other methods.
     */
    MsgListPresenter(MsgListView view) {
        if (view == null)
            throw new IllegalArgumentException();
        this.view = view;
        activity = view.getContext();
    }

    /**
     * 删除会话及其聊天记录
     */
    public void deleteChatList(String listId, String type) {
        String memberID = LoginUtil.getMemberID(activity);

        // Type "1" deletes the conversation row, while other types only flag it deleted; type "6"
        // also calls deleteInfoByDetailNoList.
        if ("1".equals(type)) {
            messageManager.deleteInfoByList(listId, memberID);
        } else if ("6".equals(type)) {
            messageManager.updateIsDel("true", "" + listId, memberID);
            messageManager.deleteInfoByDetailNoList(listId, memberID);
        } else {
            messageManager.updateIsDel("true", "" + listId, memberID);
        }
        // A failure deleting the detail records is only printed, so the broadcasts and refresh
        // below still run.
        try{
            messageManager.deleteDetailListInfos(listId, memberID);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The Notifier receives this type 3 and reloads the pins, clears the cached names and
        // refreshes the list.
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 3);
        activity.sendBroadcast(intent);
        Intent local = new Intent("com.bramero.vwechat.V1");
        local.putExtra("type", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(local);

        // This intent carries no "otherCount" extra, so the Notifier's type 18 branch passes -1 to
        // setOtherCount.
        Intent badgeIntent = new Intent("com.bramero.vwechat.V2");
        badgeIntent.putExtra("type", 18);
        activity.sendBroadcast(badgeIntent);
        view.refreshList();
    }


    /**
     * 消息搜索
     */
    void search(final String keyword) {
        // Searches run one at a time on the single-thread executor. Each builds its results in a
        // list of its own and hands it over whole: the screen's adapter holds the last one.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                view.setSearchKeyword(keyword);
                // A pending deletion is finished here first. For example, unread list "a;b;c;"
                // with id "b" becomes ";a;b;c;", then ";a;c;", then "a;c;" after dropping the
                // leading ';'. An id is removed only when a ';' follows it.
                String deleteId = cache.getAsString("delete_id");
                if (StringUtils.isNotEmpty(deleteId)) {
                    messageManager.deleteList(deleteId, LoginUtil.getMemberID());
                    cache.remove("delete_id");
                    String idsStr = ACache.get().getAsString("_invite_un_read_");
                    if (idsStr != null) {
                        idsStr = (";" + idsStr).replace(";" + deleteId + ";", ";").substring(1);
                        ACache.get().put("_invite_un_read_", idsStr);
                    }
                }

                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search start + keyword:  " + keyword);

                // Despite its name, this holds the member id, which every MessageManager query
                // below is scoped by.
                String msgId = LoginUtil.getMemberID(activity);
                List orgList = messageManager.getMessageListWithContent(msgId);

                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity searchFromBD  Size:  " + orgList.size());
                List listSource = new ArrayList();
                // getListData changes the loaded entries in place and returns the same list, which
                // is copied here.
                listSource.addAll(getListData(orgList));

                List searchResults = new ArrayList();

                // A non-empty keyword matches only entries of type "1" with a sender name, first
                // by plain name (case-sensitive), then by full pinyin, then by pinyin initials,
                // both compared upper-cased. For example, if the initials of a name come out as
                // "ZS", the keyword "zs" matches. Matched name rows have their last content
                // blanked.
                if (keyword.length() > 0) {
                    for (ChatListInfo info : (List<ChatListInfo>)listSource) {
                        if (!"1".equals(info.getIsType()) || StringUtils.isEmpty(info.getSenderName()))
                            continue;
                        info.setLastContent("");
                        String sendName = ToPinYin.toFullPinyin(info.getSenderName());
                        //用户名检索
                        if (info.getSenderName().contains(keyword)) {
                            searchResults.add(info);
                            continue;
                        }
                        //拼音全拼检索
                        if (sendName.toUpperCase().contains(keyword.toUpperCase())) {
                            searchResults.add(info);
                            continue;
                        }
                        //拼音首字母检索
                        sendName = ToPinYin.toPinyinInitials(info.getSenderName());
                        if (sendName.toUpperCase().contains(keyword.toUpperCase())){
                            searchResults.add(info);
                        }
                    }
                    LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search getDetailInfosByContent");
                    // Message-content matches add the conversation once per matching message, with
                    // that message's text and time and "content#" as last sender. A conversation
                    // can therefore appear several times, including alongside a name match.
                    List list = messageManager.getDetailInfosByContent(msgId, keyword);//根据内容来搜索
                    for (int i = 0; i < list.size(); i++) {
                        ChatEntity chatEntity = (ChatEntity) list.get(i);
                        ChatListInfo info = messageManager.getListInfoByListId(chatEntity.getListId(), msgId);//根据ListId查找
                        if (info != null) {
                            info.setLastContent(chatEntity.getContent());//设置上次聊天内容
                            info.setLastTime(chatEntity.getTvInfoTime());//设置上次聊天时间
                            info.setLastSenderId("content#");
                            searchResults.add(info);
                        }
                    }
                } else {
                    // An empty keyword returns every conversation, sorted by ChatListInfo's own
                    // ordering; only this branch is sorted before pins are placed.
                    searchResults.addAll(listSource);
                    Collections.sort(searchResults);
                }

                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search topChatItem 1");
                // The list is published to the field before message 8 is sent, so the handler
                // reads the new results.
                MsgListPresenter.this.searchResults = placeTopItems(searchResults);
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search topChatItem 2");
                view.getHandler().sendEmptyMessage(8);
            }
        });
    }

    /**
     * Reorders the given list in place and returns it: server-pinned items first, then locally
     * pinned items, then the rest in their existing order.
     */
    List placeTopItems(List from) {
        String topIds = cache.getAsString("TOPLIST");
        List topList = new ArrayList();
        if (!StringUtils.isEmpty(topIds)) {
            // "TOPLIST" is a JSON array of TopModel, sorted by its own ordering; only entries with
            // isTop equal to 1 are pinned.
            List<TopModel> topModels = JSON.parseArray(topIds, TopModel.class);
            Collections.sort(topModels);
            for (TopModel model : topModels) {
                if (model.getIsTop() == 1) {
                    ChatListInfo chatListInfo = new ChatListInfo();
                    chatListInfo.setListID(model.getServiceNo());
                    chatListInfo.setLoginNum(LoginUtil.getMemberID(activity));
                    // The probe carries only the list id and login number, so a match depends on
                    // how ChatListInfo.equals compares it with the entries.
                    int index = from.indexOf(chatListInfo);
                    if (index > -1) {
                        ChatListInfo chatListInfo1 = (ChatListInfo) from.get(index);
                        topListIds.add(chatListInfo1.getListID());
                        topList.add(chatListInfo1);
                        from.remove(chatListInfo1);
                    }
                }
            }
        }
        List tops = new ArrayList();
        // The loop walks backwards so that removing an element does not shift the ones still to be
        // visited.
        for (int i = from.size() - 1; i >= 0; i--) {
            ChatListInfo chatListInfo = (ChatListInfo) from.get(i);
            if (this.topIds.contains(chatListInfo.getListID())) {
                from.remove(chatListInfo);
                tops.add(chatListInfo);
            }

        }
        Collections.sort(tops);
        // Inserting at index 0 from the last element back keeps the sorted order. For example,
        // sorted [A, B] inserts B and then A, giving [A, B, ...].
        for (int i = tops.size() - 1; i >= 0; i--) {
            from.add(0, (ChatListInfo) tops.get(i));
        }

        Collections.sort(topList);
        // These are inserted last, so they end up ahead of the locally pinned items.
        for (int i = topList.size() - 1; i >= 0; i--) {
            from.add(0, (ChatListInfo) topList.get(i));
        }
        return from;
    }


    void unregisterNotifier() {
        // unregisterReceiver throws if this notifier is not currently registered, so this needs a
        // matching registerNotifier call first.
        activity.unregisterReceiver(notifier);
    }

    void clearPortraits() {
        messageManager.deleteProtrait();
    }

    public ACache getCache() {
        return cache;
    }

    /**
     * A null input yields a new empty list; otherwise each entry is completed in place and the
     * same list is returned.
     */
    List getListData(List arrayList) {
        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity getListData 1");
        if (arrayList == null)
            return new ArrayList();
        for (ChatListInfo chatListInfo : (List<ChatListInfo>) arrayList) {
            // Only a name that is exactly empty is replaced, and only when the map holds a
            // non-empty name for that list id.
            if ("".equals(chatListInfo.getSenderName())) {
                String name = senderNameMap.get(chatListInfo.getListID()) == null ? "" : senderNameMap.get(chatListInfo.getListID()).toString();
                if (!"".equals(name))
                    chatListInfo.setSenderName(name);
            }
            try {
                // A missing time, or one below 10000, is replaced by a time kept in the cache
                // under "<listId>_temp_<memberId>". For example, list 42 with time "0" gets the
                // current millis the first time and that same cached value on later calls, so its
                // place in the sort stays stable.
                if (StringUtils.isEmpty(chatListInfo.getLastTime()) || Long.parseLong(chatListInfo.getLastTime()) < 10000L) {
                    String key = chatListInfo.getListID() + "_temp_" + LoginUtil.getMemberID();
                    String aLong = cache.getAsString(key);
                    if (StringUtils.isEmpty(aLong)) {
                        aLong = System.currentTimeMillis() + "";
                        chatListInfo.setLastTime(aLong);
                        cache.put(key, aLong);
                    } else
                        chatListInfo.setLastTime(aLong);
                }
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().logException(e);
            }

            // The unread count is computed from the detail records only when the entry does not
            // already carry one.
            if (StringUtils.isEmpty(chatListInfo.getNum()))
                chatListInfo.setNum(String.valueOf(messageManager.getAllDetailInfosUnread(chatListInfo.getListID(), LoginUtil.getMemberID(activity))));
        }
        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity getListData 2");
        return arrayList;
    }

    List getSearchResults() {
        return searchResults;
    }

    public Map getSenderNameMap() {
        return senderNameMap;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public List getTopListIds() {
        return topListIds;
    }

    SharedPreferences getSharedPrefs() {
        return sharedPrefs;
    }

    public List getTopIds() {
        return topIds;
    }

    void init() {
        cache = ACache.get();
        // The file is read under the member id, so each account on the device keeps its own pin
        // list.
        sharedPrefs = activity.getSharedPreferences("topChatId", Context.MODE_PRIVATE);
        messageManager = MessageManager.getInstance();
        loadTopIds();
    }

    /**
     * 获取当前用户的置顶列表
     *
     */
    void loadTopIds() {
        // A member with no stored value gets "-1", which leaves topIds empty.
        topIdsRaw = sharedPrefs.getString(LoginUtil.getMemberID(activity), "-1");
        parseTopIds(topIdsRaw);
    }

    /**
     * The string is stored as given and written asynchronously by apply(). topIds is not re-parsed
     * here, so the change shows only after loadTopIds or a type 3 broadcast.
     */
    void saveTopIds(String topIds) {
        sharedPrefs.edit()
                .putString(LoginUtil.getMemberID(activity), topIds)
                .apply();
    }

    /**
     * Clears topIds, then accepts the bracketed ", "-separated form. For example, "[a, b]" gives
     * [a, b], "[x]" gives [x], "[-1]" gives none, and a bare "a" gives [a].
     */
    void parseTopIds(String topIdsStr) {
        topIds.clear();
        if (topIdsStr.isEmpty())
            return;

        if (topIdsStr.startsWith("[")) {
            topIdsStr = topIdsStr.substring(1, topIdsStr.length() - 1);//去掉前后括号
        }

        if ("-1".equals(topIdsStr))
            return;

        // A single id is trimmed; split parts are added untrimmed, so the separator must be
        // exactly comma then space.
        if (!topIdsStr.contains(", ")) {//只有一个置顶数据，也没有","
            topIds.add(0, topIdsStr.trim());
        } else {
            String[] idsArray = topIdsStr.split(", ");
            for (String id : idsArray) {//添加多个置顶ID
                topIds.add(id);
            }
        }
    }


    void registerNotifier() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bramero.vwechat.V2");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.bramero.vwechat.top");
        // The receiver is created once and reused, so unregisterNotifier removes the same instance
        // that was registered.
        if (notifier == null)
            notifier = new Notifier();
        // From Android 13 a receiver registered at runtime must declare whether it is exported;
        // this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(notifier, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(notifier, intentFilter);
        }

    }


    /**
     * 监听信息进来的广播
     */
    private class Notifier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared without regard to case, and any other action is ignored.
            if ("com.bramero.vwechat.V2".equalsIgnoreCase(action)) {
                handleMessageIntent(intent);
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equalsIgnoreCase(action)) {
                handleConnectivityChange();
            } else if ("com.bramero.vwechat.top".equalsIgnoreCase(action)) {//置顶变化
                view.onTopChanged();
            }
        }

        private void handleMessageIntent(Intent intent) {
            int type = 0;
            // A broadcast with no "type" extra falls to 0, which the default branch ignores.
            try {
                type = intent.getIntExtra("type", 0);
            } catch (Exception e) {
            }
            switch (type) {
                case 1:
                    String listId = intent.getStringExtra("msgId");
                    // Dropping the cached name lets getListData take the stored name for this
                    // conversation on the next load.
                    if (!StringUtils.isEmpty(listId))
                        senderNameMap.remove(listId);
                    new Thread() {
                        @Override
                        public void run() {
                            // Type 1 signals the activity's Handler with 0 from a short-lived
                            // thread, while type 20 below uses the view's Handler.
                            activity.getHandler().sendEmptyMessage(0);
                        }
                    }.start();
                    break;
                case 2:
                    activity.finish();
                    break;
                case 3:
                    // Same reload as loadTopIds, followed by clearing every cached sender name
                    // before the refresh.
                    topIdsRaw = sharedPrefs.getString(LoginUtil.getMemberID(activity), "-1");
                    parseTopIds(topIdsRaw);
                    senderNameMap.clear();
                    view.refreshList();
                    break;
                case 10:
                    // Types 10, 11 and 12 differ only in the first updateIsRead argument ("2", "3"
                    // or "5"); each is followed by a refresh.
                    messageManager.updateIsRead("2", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 11:
                    messageManager.updateIsRead("3", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 12:
                    messageManager.updateIsRead("5", "1", LoginUtil.getMemberID(activity));
                    view.refreshList();
                    break;
                case 13:
                    view.refreshList();
                    break;
                case 14:
                case 15:
                    activity.getHandler().sendEmptyMessage(6);
                    break;
                case 16:
                    activity.getHandler().sendEmptyMessage(7);
                    break;
                case 17:
                    view.clearOtherCount();
                    // Type 17 clears the count before setting it, while type 18 only sets it; a
                    // missing extra gives -1.
                    int otherCount = intent.getIntExtra("otherCount", -1);
                    view.setOtherCount(otherCount);
                    break;
                case 18:
                    int otherCount1 = intent.getIntExtra("otherCount", -1);
                    view.setOtherCount(otherCount1);
                    break;
                case 19:
                    view.clearOtherCount();
                    break;
                case 20:
                    view.getHandler().sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }

        private void handleConnectivityChange() {
            // When the network is back, the offline banner is hidden; a reconnect is scheduled one
            // second later only if the network had been seen down.
            if(NetworkUtils.isAvailable(activity)){
                view.showOffline(false);
                if(!connected){
                    connected = true;
                    // Waits one second before starting the connection, without blocking the
                    // main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Application app = VWeChatApplication.getApplication();
                            // If the application object is not available yet, no connection is
                            // started.
                            if(app!=null){
                                ConnUtil.startConnectionIfNeeded(app);
                            }
                        }
                    }, 1000);
                }
            }else{
                // On loss the banner and a notice are shown, the chat connection is told it is
                // disconnected, and the flag is set so the next availability triggers a reconnect.
                view.showOffline(true);
                LoginUtil.showNotConn(activity);
                ChatConnection.getInstance().onDisconnected(activity);
                connected = false;
            }
        }
    }
}

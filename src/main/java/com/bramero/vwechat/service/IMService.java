package com.bramero.vwechat.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread counts of the chats. The total of an account comes from the message database; each task
 * (conversation) also keeps a cached line "flag#time#unread#text" (fields 0-3) in preferences.
 */
public class IMService {
    private static SharedPreferences cache(Context context) {
        return context.getApplicationContext().getSharedPreferences("IMService", Context.MODE_PRIVATE);
    }

    /** All unread messages of the account. */
    public static int getUnreadCount(String memberId, Context context) {
        return MessageManager.getInstance(context).getAllDetailInfosUnreadAll(memberId);
    }

    /** The cached line of a task split on "#", field by field; empty when none is kept. */
    public static Map<Integer, String> getCachedInfo(String taskId, Context context) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        String line = cache(context).getString(taskId, null);
        if (line != null) {
            String[] fields = line.split("#", -1);
            for (int i = 0; i < fields.length; i++) {
                map.put(i, fields[i]);
            }
        }
        return map;
    }

    public static Map<Integer, Object> getExistTaskWithId(String taskId, Context context) {
        return new HashMap<Integer, Object>(getCachedInfo(taskId, context));
    }

    public static void saveCachedInfo(String taskId, String line, Context context) {
        cache(context).edit().putString(taskId, line).apply();
    }

    public static void insertTaskToCach(String taskId, String line, Context context) {
        saveCachedInfo(taskId, line, context);
    }

    /** Sets the task's unread count back to 0 and returns what it was. */
    public static int getAndResetUnread(String taskId, Context context) {
        Map<Integer, String> info = getCachedInfo(taskId, context);
        if (info.size() < 3) {
            return 0;
        }
        int unread = 0;
        try {
            unread = Integer.parseInt(info.get(2));
        } catch (NumberFormatException e) {
        }
        info.put(2, "0");
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < info.size(); i++) {
            line.append(i > 0 ? "#" : "").append(info.get(i));
        }
        saveCachedInfo(taskId, line.toString(), context);
        return unread;
    }

    public static void resetUnread(String taskId, Context context) {
        getAndResetUnread(taskId, context);
    }

    public static void clearHistoryNumTaskWithId(String taskId, Context context) {
        getAndResetUnread(taskId, context);
    }

    /** Forgets the task's cached line. */
    public static void clearUnread(String taskId, Context context) {
        cache(context).edit().remove(taskId).apply();
    }

    public static void clearAllCache(Context context) {
        cache(context).edit().clear().apply();
    }

    /**
     * The last message of a chat was deleted: its conversation row shows the message before it
     * (hasPrevious) or nothing.
     */
    public static void deleteLastData(ChatEntity previous, boolean hasPrevious, Context context) {
        MessageManager manager = MessageManager.getInstance(context);
        ChatListInfo info = manager.getListInfoByListId(previous.getListId(), previous.getLoginNum());
        if (info == null) {
            return;
        }
        info.setLastContent(hasPrevious ? previous.getContent() : "");
        info.setLastSenderName(hasPrevious ? previous.getName() : "");
        manager.updateListInfos(info);
    }
}

/*
 * Resets the logical-delete flag to "false" for the activity's list and current user, but only
 * when its message store is a MessageManager and its app context is exactly a MsgDetailActivity.
 */
package com.bramero.vwechat.ui.im;

import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;

/**
 * 清空逻辑删除标记
 */
class ClearDeletedFlagTask implements Runnable {
    /**
     * Has no constructor, so it must be assigned before run is called.
     */
    BaseIMActivity activity;

    @Override
    public void run() {
        if( (activity.messageStore instanceof MessageManager) && activity.appContext.getClass().getName().equals(MsgDetailActivity.class.getName()) )
        {
        	final MessageManager dbManager = (MessageManager)activity.messageStore;
        	dbManager.updateIsDel("false", activity.listId, activity.currentUser);//将逻辑删除标记位设为false
        }
    }
}

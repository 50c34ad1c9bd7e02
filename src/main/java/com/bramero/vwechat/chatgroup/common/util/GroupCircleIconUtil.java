/*
 * Lazily created singleton that starts group avatar loading for an ImageView, either from a
 * chat-list entry or from a group record. Each entry point first tags the view with the group id
 * under R.id.tag_1, then hands it to a ShowIconTask or ShowChatIconTask, whose callbacks compare
 * that tag so a late result skips a view since rebound to another group.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.os.Handler;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

/**
 * 方法用于获取群图标类，支持文件路径和URL异步获取
 */
public class GroupCircleIconUtil {

    private final Handler handler = new Handler() {

    };

    public static GroupCircleIconUtil getInstance() {
        return GroupCircleIconUtilHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * class loading makes that creation thread-safe.
     */
    private static class GroupCircleIconUtilHolder {
        public static GroupCircleIconUtil instance = new GroupCircleIconUtil();
    }

    private GroupCircleIconUtil() {
    }

    public void loadChatListIcon(ImageView imageView, ChatListInfo chatListInfo) {
        // Decoded before the null checks, so chatListInfo must be non-null here.
        String gid = String.valueOf(IMGroupUtil.decodeGroupId(chatListInfo.getListID()));
        if (imageView == null || !StringUtils.isNotEmpty(gid)) {
            return;
        }
        imageView.setTag(R.id.tag_1, gid);
        ShowChatIconTask task = new ShowChatIconTask(gid, imageView, chatListInfo);
        task.load2();
    }

    public void loadGroupIcon(ImageView iconIv, GroupBean groupBean) {
        if (iconIv == null || groupBean == null) {
            return;
        }

        iconIv.setTag(R.id.tag_1, groupBean.getGroupId());
        new ShowIconTask(groupBean.getGroupId(), iconIv
                , groupBean.getAvatar(), groupBean.getRoleId()).load2();
    }
}

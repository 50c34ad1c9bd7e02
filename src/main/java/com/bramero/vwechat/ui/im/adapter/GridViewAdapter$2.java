package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.util.Toast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Contact-picker callback. The list handling is posted to the main looper because it touches
 * adapter state and the handler.
 */
class GridViewAdapter$2 extends ContactCallback.ContactCallbackImpl {
    GridViewAdapter adapter;

    @Override
    public boolean processWithLatch(List itmes, CountDownLatch latch, Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.memberAvatarEntries.clear();
                adapter.memberIdEntries.clear();
                adapter.memberListText = "";
                // A null or empty selection leaves the lists cleared and starts no login.
                if (itmes == null || itmes.isEmpty()) {
                    adapter.memberAvatarEntries.clear();
                } else {
                    for (int i = 0; i < itmes.size(); i++) {
                        adapter.memberIdEntries.add(((WeixinInfo) (itmes.get(i))).getMemberName() +
                                "#" + ((WeixinInfo) itmes.get(i)).getTelNum() + "#" + ((WeixinInfo) itmes.get(i)).getId() + "#" + "#");
                        adapter.memberAvatarEntries.add(((WeixinInfo) (itmes.get(i))).getMemberName() + "#" +
                                ((WeixinInfo) itmes.get(i)).getTelNum() + "#" + ((WeixinInfo) itmes.get(i)).getAvatar());
                    }
                    if (adapter.memberIdEntries.size() == 0) {
                        adapter.memberAvatarEntries.clear();
                    }
                    // With more than 8 members the avatar list is emptied, so the meeting starts
                    // without avatars.
                    if (adapter.memberIdEntries.size() > 8)
                        adapter.memberAvatarEntries.clear();
                    adapter.startMeetingLogin(context);
                }
            }
        });
        // The latch is counted down as soon as the Runnable is posted, before it has run.
        if (latch != null) {
            latch.countDown();
        }
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean acceptInList(WeixinInfo weixinInfo, List list) {
        // A member is accepted only while the list is non-null and below memberLimit, and the
        // current user is never accepted. The toast appears whenever the limit check fails.
        boolean b = list != null && list.size() < this.adapter.memberLimit;
        if (!b) {
            Toast.makeText(this.adapter.activity, "参会人数不能超过" + this.adapter.memberLimit + "人！", Toast.durationShort).show();
        }
        return !weixinInfo.getId().equals(LoginUtil.getMemberID(null)) && b;
    }
}

/*
 * Builds placeholder avatar bitmaps for call screens on a background thread pool. Each entry is a
 * '#'-separated string whose number field picks a colored default head from DefaultHeadUtil, and
 * whose name field has its last two characters painted onto images that are handed to VoipUseUtil.
 * The singleton owns one shared cached thread pool and a gray fallback bitmap, both created with
 * the instance. Every task is submitted on its own, so tasks can run at the same time and finish
 * in any order. The list methods, the single-caller method and their aliases all funnel into
 * setContactAvatars or setCallAvatar.
 */
package com.bramero.vwechat.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallMeetingUtil {
    private final static CallMeetingUtil instance = new CallMeetingUtil();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Loaded once when the singleton is built, so application resources must already be available
     * at class initialization; the cast requires the resource to decode to a BitmapDrawable.
     */
    private final Bitmap defaultBitmap = ((BitmapDrawable) VWeChatApplication.getApplication().getResources().getDrawable(R.drawable.default_graypic)).getBitmap();

    private CallMeetingUtil() {
    }

    public static CallMeetingUtil getInstance() {
        return instance;
    }

    /**
     * Returns at once for a null or empty list; otherwise submits one background task per entry
     * and returns without waiting for any of them.
     */
    public void setContactAvatars(List aliasNumNameList) {
        if (aliasNumNameList != null && !aliasNumNameList.isEmpty()) {
            Iterator it = aliasNumNameList.iterator();
            // The outer loop body runs only once: the inner loop submits every entry and the
            // return then leaves the method.
            while (true) {
                while (it.hasNext()) {
                    String item = (String) it.next();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            String name = "";
                            String number = "";
                            String id = "";
                            // For "Li#13800000000#7" this gives name "Li", number "13800000000",
                            // id "7"; with two fields id stays empty; any other field count leaves
                            // number empty, and pickDefaultHead("") then falls back to its first
                            // icon.
                            String[] split = item.split("#");
                            if (split != null && split.length == 3) {
                                name = split[0];
                                number = split[1];
                                id = split[2];
                            } else if (split != null && split.length == 2) {
                                name = split[0];
                                number = split[1];
                            } else if (split != null && split.length == 12) {
                                name = split[0];
                            }
                            Drawable defaultHead = DefaultHeadUtil.getInstance().pickDefaultHead(number);
                            Bitmap ava = ((BitmapDrawable) defaultHead).getBitmap();
                            // The same two name characters go onto two images: the number-chosen
                            // colored head and the shared gray default, each drawn on a copy so
                            // neither source bitmap changes.
                            VoipUseUtil.setVideoBitmaps(number, DefaultHeadUtil.getInstance().drawLastTwoChars(name, ava), DefaultHeadUtil.getInstance().drawLastTwoChars(name, defaultBitmap));
                            StringUtils.isNotEmpty(id);
                        }
                    });
                }
                return;
            }
        }
    }

    /**
     * The members of a conference being started, as "name#number#avatar": their heads for the call
     * screen.
     */
    public void setMembers(List members) {
        setContactAvatars(members);
    }

    /**
     * Handles one caller as "name#number" or "name#number#id". Null or empty input is dropped
     * before any task is submitted.
     */
    public void setCallAvatar(String aliasNumNameId) {
        if (aliasNumNameId == null || aliasNumNameId.isEmpty()) return;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String name = "";
                String number = "";
                String uuid = "";
                String[] split = aliasNumNameId.split("#");
                // Fewer than two fields sets no avatar at all; the third field is optional and is
                // used to look up the user's avatar.
                if (split != null && split.length > 1) {
                    name = split[0];
                    number = split[1];
                    uuid = split.length > 2 ? split[2] : "";
                    Drawable defaultHead = DefaultHeadUtil.getInstance().pickDefaultHead(number);
                    Bitmap ava = ((BitmapDrawable) defaultHead).getBitmap();
                    VoipUseUtil.setAvatarBitmap(DefaultHeadUtil.getInstance().drawLastTwoChars(name, ava));
                    String avatar = LoginUtil.getUserAvatar(uuid);
                    StringUtils.isNotEmpty(avatar);
                }
            }
        });
    }

    // ---- the same under the names their callers use ----

    public void updateHeads(List aliasNumNameList) {
        setContactAvatars(aliasNumNameList);
    }

    public void addHeadIcon(List aliasNumNameList) {
        setContactAvatars(aliasNumNameList);
    }

    public void addIpCallHeadIcon(String aliasNumNameId) {
        setCallAvatar(aliasNumNameId);
    }
}

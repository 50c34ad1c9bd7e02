/*
 * Lists chat groups (ChatListInfo entries) to choose from, each with a composite avatar, a name
 * and a member count. Member ids come from getReserve1 as a comma-separated string, and the
 * current member is removed from it before the avatar is built. When a group has no sender name, a
 * name is built from its member ids through WeixinService and cached by list id. Avatar bitmaps
 * arrive in a callback and are set through the hosting WeixinImGroupSelectorActivity's
 * runOnUiThread.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.WeixinImGroupSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImGroupSelectorAdpater extends BaseAdapter{
    private List groups = new ArrayList();
    /**
     * Maps list id to joined member names. It is emptied once it holds more than 25 entries, so it
     * never holds more than 26.
     */
    private final Map memberNameCache = new HashMap();
    private final LayoutInflater inflater;
    private final Context context;
    WeixinService weixinService;

    public ImGroupSelectorAdpater(List s, Context context) {
        inflater     = LayoutInflater.from(context);
        groups = s;
        this.context = context;
        weixinService = new WeixinService();
    }

    public int getCount() {
        return groups.size();
    }

    public Object getItem(int i) {
        return groups.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.weixin_group_item, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.personal_image);
            holder.nameView = (TextView) view.findViewById(R.id.personal_name);
            holder.numberView  = (TextView) view.findViewById(R.id.personal_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ChatListInfo chatListInfo = (ChatListInfo) groups.get(i);
        // A trailing comma is added so that every id, including the last, can match "id," in the
        // replace. For example, "a,b,me" with own id "me" becomes "a,b,me,", then "a,b,", then
        // "a,b".
        String filterMemberID = chatListInfo.getReserve1() + ",";
        filterMemberID = filterMemberID.replace(LoginUtil.getMemberID() + ",", "");
        if (filterMemberID.endsWith(",")) {
            filterMemberID = filterMemberID.substring(0, filterMemberID.lastIndexOf(','));
        }
        // When the only member left was the current user, the default group icon is shown instead.
        if (StringUtils.isEmpty(filterMemberID)) {
            holder.avatarView.setImageResource(R.drawable.per_group);
        } else {
            // The callback casts the context to WeixinImGroupSelectorActivity, so this adapter
            // must be hosted by that activity.
            GroupAvatarOpT.getInstance(context).loadAvatarInto(holder.avatarView,
                    chatListInfo.getListID(),
                    filterMemberID,
                    new GroupAvatarOpT.ResultCallback() {
                        @Override
                        public void onResult(final ImageView imageView, final Bitmap result) {
                            ((WeixinImGroupSelectorActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(result);
                                }
                            });

                        }
                    });

        }
        if (!StringUtils.isEmpty(((ChatListInfo)groups.get(i)).getSenderName())) {
            holder.nameView.setText(((ChatListInfo)groups.get(i)).getSenderName());
        } else {
            String reserve1 = chatListInfo.getReserve1();
            // Looking names up by list id avoids querying member names every time the row is
            // rebound.
            String name = (String) memberNameCache.get(chatListInfo.getListID());
            if (StringUtils.isEmpty(name)) {
                // The name uses the full reserve1 list, including the current member, unlike the
                // filtered avatar ids.
                name = weixinService.getMemberNameStrs(reserve1.split(","));
                if (memberNameCache.size() > 25) {
                    memberNameCache.clear();
                }
                memberNameCache.put(chatListInfo.getListID(), name);
            }

            holder.nameView.setText(StringUtils.defaultIfEmpty(name));
        }
        // The count comes from the unfiltered reserve1 list, so it includes the current member.
        // For example, "a,b,me" shows "(3人)".
        holder.numberView.setText("(" + ((ChatListInfo)groups.get(i)).getReserve1().split(",").length + "人)");

        return view;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView avatarView;
    }

}

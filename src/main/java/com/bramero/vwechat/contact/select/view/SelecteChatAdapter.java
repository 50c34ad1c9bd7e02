/*
 * Adapter for a list of chats, where each row shows a group avatar built from the member ids, a
 * name and the member count. Tapping a row reports its ChatListInfo through onItemClick2. When a
 * chat has no sender name, a name string built from its member ids is looked up and kept in a
 * small map keyed by list id.
 */
package com.bramero.vwechat.contact.select.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOpT;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelecteChatAdapter extends RecyclerView.Adapter {

    private List chatList;
    private final Map nameCache = new HashMap<>();

    WeixinService weixinService = new WeixinService();

    /**
     * Only replaces the list; the caller has to notify the adapter to redraw.
     */
    public void setData(List data) {
        this.chatList = data;
    }

    private OnItemClick itemClickListener;

    public void setOnItemClickListener(OnItemClick listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weixin_group_item, null);
        ChatViewHolder viewHolder = new ChatViewHolder(itemView);
        // The context is kept so the avatar callback can reach the activity; it is cast to
        // SelectChatOrGroupActivity, so this adapter has to be used inside that activity.
        viewHolder.setContext(parent.getContext());
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failing row is printed and skipped, so the holder keeps its previous content instead
        // of crashing the list.
        try {
            ((ChatViewHolder) holder).bind((ChatListInfo) chatList.get(position), position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return chatList == null ? 0 : chatList.size();
    }

    private class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ChatListInfo chatInfo;

        ImageView avatarView;
        TextView nameView;
        TextView countView;

        public ChatViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            avatarView = (ImageView) view.findViewById(R.id.personal_image);
            nameView = (TextView) view.findViewById(R.id.personal_name);
            countView = (TextView) view.findViewById(R.id.personal_number);
        }

        void bind(ChatListInfo chatListInfo, int positon) {
            chatInfo = chatListInfo;
            // A comma is appended so the last id also matches "id,". For example, "a,me,b" with
            // self "me" becomes "a,me,b,", then "a,b,", then "a,b"; self alone becomes empty and
            // shows the default group image.
            String ids = (chatListInfo.getReserve1() + ",").replace(LoginUtil.getMemberID() + ",", "");
            if(ids.endsWith(",")) {
                ids = ids.substring(0, ids.lastIndexOf(','));
            }
            if (StringUtils.isEmpty(ids)) {
                avatarView.setImageResource(R.drawable.per_group);
            } else {
                GroupAvatarOpT.getInstance(context).loadAvatarInto(avatarView, chatListInfo.getListID(), ids, new GroupAvatarOpT.ResultCallback() {
                    @Override
                    public void onResult(final ImageView avater,final Bitmap bitmap) {
                        ((SelectChatOrGroupActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avater.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
            }

            if (!StringUtils.isEmpty(chatListInfo.getSenderName())) {
                nameView.setText(chatListInfo.getSenderName());
            }else {
                String groupNames = (String) nameCache.get(chatListInfo.getListID());
                if (StringUtils.isEmpty(groupNames)) {
                    String vMemberIds = chatListInfo.getReserve1();
                    String[] vMemberIdsArray = vMemberIds.split(",");
                    groupNames = weixinService.getMemberNameStrs(vMemberIdsArray);
                    // Once the map holds more than 25 names it is cleared completely, and then
                    // this entry is added.
                    if (nameCache.size() > 25) {
                        nameCache.clear();
                    }
                    nameCache.put(chatListInfo.getListID(), groupNames);
                }
                nameView.setText(StringUtils.defaultIfEmpty(groupNames));
            }
            // The count splits the unmodified id string, so it includes the logged-in member; for
            // example, "a,me,b" shows "(3人)".
            countView.setText("(" + chatListInfo.getReserve1().split(",").length +"人)");
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick2(chatInfo);
        }
    }
}

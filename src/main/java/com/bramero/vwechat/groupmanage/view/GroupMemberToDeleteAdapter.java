/*
 * Adapter for the horizontal strip of avatars of members chosen for removal; tapping one reports
 * that member to a listener, which takes it out of the selection.
 */
package com.bramero.vwechat.groupmanage.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMemberToDeleteAdapter extends RecyclerView.Adapter {
    /**
     * The presenter passes the select adapter's own selection list here, so both adapters show the
     * same list.
     */
    private List members;
    private IGroupDeletedCancle listener;

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView icon;
        private WeixinInfo info;

        public ViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
        }

        void bind(WeixinInfo info) {
            this.info = info;
            // The default head is drawn first, then the avatar when one is set.
            DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(), info.getMemberName(), icon);
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                HeadIconLoader.getInstance().displayAvatar(info.getAvatar(), icon);
            }
            // The holder is its own listener and reads info at click time, so rebinding to another
            // member needs no new listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Does not change the list itself; the listener's path ends by calling setMembers
                // again.
                listener.onMemberDeselected(info);
            }
        }
    }

    /**
     * 群成员选择取消后的接口
     */
    public void setListener(IGroupDeletedCancle listener) {
        this.listener = listener;
    }

    public void setMembers(List members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        WeixinInfo info = (WeixinInfo) members.get(position);
        vh.bind(info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }
}

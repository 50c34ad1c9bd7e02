/*
 * Adapts a list of group members into icon cells for a RecyclerView. setMembers swaps the list and
 * redraws every row. Each holder first draws a default head built from the phone number and name,
 * and then, when an avatar URL is present, loads that avatar over the default. A tap reports the
 * bound member to the single OnItemClick listener.
 */
package com.bramero.vwechat.chatgroup.info.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 群组成员
 */
public class GroupMemberAdapter extends RecyclerView.Adapter {

    /**
     * 群组成员
     */
    private List members;

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClick itemClickListener;

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores the reference, not a copy, and rebinds every row because no diff is computed.
     */
    public void setMembers(List members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setMembers(null) clears the grid.
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder)holder;
        GroupMemberInfoBean groupMember = (GroupMemberInfoBean)members.get(position);
        vh.bind(groupMember);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_member_icon,
                null);
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconView;

        private GroupMemberInfoBean member;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.member_icon);
        }

        /**
         * Holders are recycled, so member is overwritten on each bind and a tap reports the member
         * currently shown.
         */
        void bind(GroupMemberInfoBean member) {
            this.member = member;
            DefaultHeadUtil.getInstance().showHeadWithName(member.getTelNum(), member.getMemberName(), iconView);
            //显示完默认头像后，再根据URL取头像
            if (StringUtils.isNotEmpty(member.getAvatar())){
                HeadIconLoader.getInstance().loadHeadIcon(member.getAvatar(), iconView);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null)
                itemClickListener.onItemClick2(member);
        }
    }
}

/*
 * Feeds the member grid: each cell shows either a member's avatar and name or an add or remove
 * icon, chosen by GroupChatMemberBean type. The list is held by reference and replaced whole by
 * setMembers, which redraws every cell. Each holder remembers the bean it last bound and reports
 * that bean to the click listener when tapped.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

class GroupChatMemberAdpter extends RecyclerView.Adapter {
    private List members;
    private OnItemClick itemClickListener;

    void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMembers(List members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before the first setMembers call the grid is empty.
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder) holder;
        // The list must hold only GroupChatMemberBean items, or this cast throws.
        holder1.bind((GroupChatMemberBean) members.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_chat_detail_member_item, null);
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView nameView;
        private GroupChatMemberBean member;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
        }


        void bind(GroupChatMemberBean member) {
            this.member = member;
            // Each branch sets the name's visibility because holders are recycled between member
            // and action cells.
            switch (member.getType()) {
                case GroupChatMemberBean.TYPE_DEFAULT:
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(member.getMemberName());
                    // A generated head from phone and name shows first; a non-empty avatar then
                    // loads over it.
                    DefaultHeadUtil.getInstance().showHeadWithName(member.getTelNum(), member.getMemberName(), iconView);
                    if (StringUtils.isNotEmpty(member.getAvatar())) {
                        HeadIconLoader.getInstance().loadHeadIcon(member.getAvatar(), iconView);
                    }
                    break;
                case GroupChatMemberBean.TYPE_ADD:
                    iconView.setImageResource(R.drawable.increasetheworkingforce);
                    nameView.setVisibility(View.GONE);
                    break;
                case GroupChatMemberBean.TYPE_DELETE:
                    iconView.setImageResource(R.drawable.reducingpersonnel);
                    nameView.setVisibility(View.GONE);
                    break;
            }
            // Rebinding updates member, so a tap always reports the currently bound item.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing until a listener is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick2(member);
            }
        }
    }
}

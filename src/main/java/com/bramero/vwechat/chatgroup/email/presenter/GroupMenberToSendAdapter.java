/*
 * Shows the avatars of email members chosen for sending in a RecyclerView. setMembers swaps in the
 * list and redraws. Each row shows its member's head image only while that member's state flag is
 * set, so unselected members stay in the list with their icon hidden.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMenberToSendAdapter extends RecyclerView.Adapter{

    private List members;

    public void setMembers(final List members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindMember((EmailMemBean) members.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconView;
        private EmailMemBean member;

        public ViewHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.member_icon);
        }

        void bindMember(final EmailMemBean member) {
            this.member = member;
            // GONE collapses the icon of an unselected member so it takes no room in the row.
            if(member.isState()) {  //选中状态头像可见
                iconView.setVisibility(View.VISIBLE);
            }else{
                iconView.setVisibility(View.GONE);
            }
            // The default head is drawn from phone number and name, and replaced through the
            // avatar loader only when an avatar string exists.
            DefaultHeadUtil.getInstance().showHeadWithName(member.getTelNum(), member.getMemberName(), iconView);

            if (StringUtils.isNotEmpty(member.getAvatar())) {
                HeadIconLoader.getInstance().loadHead(member.getAvatar(), iconView);
            }
            // Each bind sets this holder as the row's click handler; its onClick takes no action.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {

        }
    }
}

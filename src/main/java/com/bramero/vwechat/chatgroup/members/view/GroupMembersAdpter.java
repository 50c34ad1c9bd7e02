/*
 * Binds a list of GroupMemberInfoBean items to rows, each showing an avatar, name, department and
 * an activation marker, and reports row taps to an OnItemClick listener. setMembers only stores
 * the list reference, so the caller must call notifyDataSetChanged afterwards. Each view holder
 * keeps the bean it last bound so its click handler can return that bean to the listener.
 */
package com.bramero.vwechat.chatgroup.members.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMembersAdpter extends RecyclerView.Adapter{

    private List members;
    private OnItemClick listener;


    public void setMembers(List members) {
        this.members = members;
    }

    public void setOnItemClickListener(OnItemClick listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list, as before setMembers is first called, counts as empty, so no rows are
        // shown.
        return members == null ? 0 : members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder groupInfoViewHolder, int position) {
        // Any failure while casting or binding is printed and swallowed, for example a list
        // element that is not a GroupMemberInfoBean; the row keeps whatever it showed before.
        try{
            GroupMemberViewHolder viewHolder = (GroupMemberViewHolder) groupInfoViewHolder;
            viewHolder.bind((GroupMemberInfoBean)members.get(position));
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GroupMemberViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.my_group_member_item, null));
    }

    private class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView icon;
        private final TextView name;
        private final ImageView activationIcon;
        private final TextView dept;
        /**
         * Replaced on every bind. A recycled holder therefore reports the member it currently
         * shows.
         */
        private GroupMemberInfoBean info;

        GroupMemberViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            name = (TextView)itemView.findViewById(R.id.name);
            dept = (TextView)itemView.findViewById(R.id.dept);
            activationIcon = (ImageView)itemView.findViewById(R.id.iv_group_members_activation);
        }

        public void bind(GroupMemberInfoBean info) {
            this.info = info;
            // A default head built from the phone number and name is drawn first; a non-empty
            // avatar is then loaded into the same ImageView over it.
            DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(),
                    info.getMemberName(),
                    icon);
            if(StringUtils.isNotEmpty(info.getAvatar())){
                HeadIconLoader.getInstance().loadIcon(info.getAvatar(), icon);
            }
            // The activation icon shows when the value is empty or "0" and hides for any other
            // value, such as "1".
            if(StringUtils.isEmpty(info.getActivation())
                    ||"0".equals(info.getActivation())){
                activationIcon.setVisibility(View.VISIBLE);
            }else {
                activationIcon.setVisibility(View.GONE);
            }
            name.setText(info.getMemberName());
            dept.setText(info.getDept());
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored.
            if(listener != null) {
                listener.onItemClick2(info);
            }
        }
    }
}

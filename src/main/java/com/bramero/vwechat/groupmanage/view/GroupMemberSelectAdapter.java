/*
 * Adapter for the checkable member list. It shows whatever list it was last given, and search
 * filtering replaces that list. The selection lives in a separate list that persists across those
 * replacements, and every selection change is reported to one listener.
 */
package com.bramero.vwechat.groupmanage.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSelectAdapter extends RecyclerView.Adapter {
    private List displayedMembers;
    /**
     * Shared by reference with the presenter through getSelectedMembers; its order follows tap
     * order.
     */
    private final List selectedMembers = new ArrayList<>();
    private IGroupMemberChanged changeListener;

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final CheckedTextView name;
        private WeixinInfo info;

        public ViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
            name = (CheckedTextView) itemView.findViewById(R.id.member_name);
        }

        void bind(WeixinInfo info) {
            this.info = info;
            // Check state comes from the selection list using equals, so a member stays checked
            // after being filtered out and back in.
            name.setChecked(selectedMembers.contains(info));
            name.setText(info.getMemberName());
            // The default head is drawn first, and the avatar load runs only when an avatar string
            // is set.
            DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(), info.getMemberName(), icon);
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                HeadIconLoader.getInstance().displayAvatar(info.getAvatar(), icon);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (name.isChecked()) {
                        name.setChecked(false);
                        // Reads the holder's current member at click time, so a recycled holder
                        // acts on the member it now shows.
                        selectedMembers.remove(ViewHolder.this.info);
                    } else {
                        name.setChecked(true);
                        // Added only from the unchecked state, which keeps taps from adding the
                        // same member twice.
                        selectedMembers.add(ViewHolder.this.info);
                    }
                    if (changeListener != null) {
                        changeListener.onSelectionChanged();
                    }
                }
            });
        }
    }

    /**
     * 撤回群成员
     */
    public void removeSelected(WeixinInfo info) {
        selectedMembers.remove(info);
        if (changeListener != null) {
            changeListener.onSelectionChanged();
        }
        // Redraws every row so the removed member's check mark clears.
        notifyDataSetChanged();
    }

    /**
     * 被选中的成员
     */
    public List getSelectedMembers() {
        // Returned as is, not copied; callers see and share later changes.
        return selectedMembers;
    }

    /**
     * 设置群成员添加后接口
     */
    public void setChangeListener(IGroupMemberChanged listener) {
        changeListener = listener;
    }

    @Override
    public int getItemCount() {
        return displayedMembers == null ? 0 : displayedMembers.size();
    }

    public void setMembers(List members) {
        this.displayedMembers = members;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Positions index the displayed list, not the selection.
        WeixinInfo info = (WeixinInfo) displayedMembers.get(position);
        vh.bind(info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_deleted_item, null));
    }
}

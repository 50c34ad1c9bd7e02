/*
 * Shows the currently picked members as a row of avatar icons and reports a tap on an icon to a
 * deletion listener. The caller supplies the member list with setItems and can name ids that must
 * stay fixed with setDisabledIds. Each bind checks the bound member against those ids and turns
 * off clicking for a match, so only removable members ever reach the listener.
 */
package com.bramero.vwechat.contact.select.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectedAdapter extends RecyclerView.Adapter {

    /**
     * Holds ids compared as strings against each bound member. They are read on every bind, so a
     * change shows only after the next rebind.
     */
    private List disabledIds;

    private List items = new ArrayList<>();
    private IGeneralMemberDeletedListener deletedListener;

    public void setDisabledIds(List disabledIds) {
        this.disabledIds = disabledIds;
    }

    /**
     * Keeps the caller's list itself, so caller and adapter share one list; notifyDataSetChanged
     * then rebinds every row.
     */
    public void setItems(List list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind((WeixinInfo) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }


    public void setDeletedListener(IGeneralMemberDeletedListener listener) {
        this.deletedListener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;

        private WeixinInfo info;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.member_icon);
            icon.setOnClickListener(this);
        }

        void bind(WeixinInfo info) {
            this.info = info;
            HeadIconLoader.getInstance().loadIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(), icon);
            // Clickability is reset first because a recycled holder may still be unclickable from
            // a disabled member it showed earlier.
            icon.setClickable(true);
            // members that were already selected before entering cannot be removed
            if (disabledIds != null) {
                for (Object object : disabledIds) {
                    String id = (String) object;
                    if (id.equals(info.getId())) {
                        icon.setClickable(false);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; without one a tap does nothing.
            if (deletedListener != null) {
                deletedListener.onMemberDeleted(info);
            }
        }
    }
}

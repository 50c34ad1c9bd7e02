/*
 * Shows the horizontal strip of chosen member heads. Rows come from getSelectedMembers, which
 * rebuilds on every call: the model's extra members first, then the list last given to
 * setExtraMembers. Phones of the model's extra members are recorded in selectedPhones. Their heads
 * get no click listener, while every other head reports a tap to the delete listener.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已选成员头像Adapter
 */
public class VoipSelectAdapter extends RecyclerView.Adapter {

    /**
     * Holds a copy of the list given to setExtraMembers; the caller's list is not kept.
     */
    private final ArrayList<VoipMemBean> extraMembers = new ArrayList<>();

    /**
     * Reused output of getSelectedMembers; every call clears and refills this same object.
     */
    private final ArrayList<VoipMemBean> selectedMembers = new ArrayList<>();

    /**
     * Phones that cannot be removed from the strip, refilled by each getSelectedMembers call.
     */
    private final HashMap<String, Boolean> selectedPhones = new HashMap<>();

    private IDeletedListener deletedListener;

    public void setExtraMembers(List<VoipMemBean> members) {
        extraMembers.clear();
        extraMembers.addAll(members);
        notifyDataSetChanged();
    }

    public ArrayList<VoipMemBean> getExtraMembers() {
        return extraMembers;
    }

    /**
     * Returns the shared selectedMembers object, so a caller holding it sees later rebuilds. With
     * two model extras and three set members it yields five entries, model extras first.
     */
    public ArrayList<VoipMemBean> getSelectedMembers() {
        selectedPhones.clear();
        selectedMembers.clear();
        for (VoipMemBean voipMemBean : VoipSelectModel.getInstance().getExtraMembers()) {
            selectedPhones.put(voipMemBean.getPhoneNum(), true);
            selectedMembers.add(voipMemBean);
        }
        selectedMembers.addAll(extraMembers);
        return selectedMembers;
    }

    @Override
    public int getItemCount() {
        // The rebuilt list is never null, so the count is model extras plus set members.
        return getSelectedMembers() == null ? 0 : getSelectedMembers().size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(getSelectedMembers().get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null parent means the icon layout's root params are not applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconView;

        private VoipMemBean member;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.member_icon);
        }

        void bind(VoipMemBean member) {
            this.member = member;
            // An avatar or a name both draw the named default head; a phone alone draws a
            // phone-based head. With all three empty nothing is drawn, and a recycled view keeps
            // its old image.
            if (StringUtils.isNotEmpty(member.getAvatar())) {
                DefaultHeadUtil.getInstance().showHead(member.getPhoneNum(), member.getName(), iconView);
            } else if (StringUtils.isNotEmpty(member.getName())) {
                DefaultHeadUtil.getInstance().showHead(member.getPhoneNum(), member.getName(), iconView);
            } else if (StringUtils.isNotEmpty(member.getPhoneNum())) {
                DefaultHeadUtil.getInstance().showHeadByPhone(member.getPhoneNum(), iconView);
            }
            // Heads of the model's extra members get no listener and cannot be removed; others
            // delete on tap.
            iconView.setOnClickListener(selectedPhones.get(member.getPhoneNum()) == null ? this : null);
        }

        @Override
        public void onClick(View v) {
            if (deletedListener != null) {
                deletedListener.onDeleted(member);
            }
        }
    };

    public void setDeletedListener(IDeletedListener listener) {
        this.deletedListener = listener;
    }

    /**
     * Package-private; the activity uses it to remove a tapped member from the model.
     */
    interface IDeletedListener {

        void onDeleted(VoipMemBean member);
    }
}

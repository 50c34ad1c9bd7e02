/*
 * Shows frequent company members in a RecyclerView, ticked when their number is among the model's
 * picked members or the members already in the call. It keeps its own copy of the rows and two
 * maps of numbers that mirror the shared VoipSelectModel; syncSelectedPhones and
 * syncExistingPhones refill these maps and redraw. Each ViewHolder remembers the member it shows.
 * Its click updates both the local map and the model, so ticks stay right without a resync.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The frequent company members, each ticked while picked. Members already in the call are ticked
 * and locked; a member without a number can't be picked.
 */
public class VoipGeneralAdapter extends RecyclerView.Adapter<VoipGeneralAdapter.ViewHolder> {
    /**
     * Keyed by number, not by member, so two members with the same number show the same tick once
     * redrawn.
     */
    private final HashMap<String, Boolean> selectedPhones = new HashMap<String, Boolean>();
    private final HashMap<String, Boolean> existingPhones = new HashMap<String, Boolean>();
    /**
     * setItems copies the entries in, so later changes to the caller's list don't reach the
     * adapter.
     */
    private final List<WeixinInfo> items = new ArrayList<WeixinInfo>();

    public void syncSelectedPhones() {
        selectedPhones.clear();
        for (WeixinInfo member : (List<WeixinInfo>) VoipSelectModel.getInstance().selectedMembers) {
            selectedPhones.put(member.getTelNum(), true);
        }
        notifyDataSetChanged();
    }

    public void syncExistingPhones() {
        existingPhones.clear();
        for (VoipMemBean member : VoipSelectModel.getInstance().getExtraMembers()) {
            existingPhones.put(member.getPhoneNum(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * The given list must hold WeixinInfo: the copy is not checked, so a wrong entry fails only
     * later, when it is bound. The ticks are then refilled from the model, which also redraws.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        syncSelectedPhones();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the item layout's root are not
        // applied.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.weixin_address_person_item5, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final ImageView avatarView;
        final CheckBox checkBox;
        WeixinInfo member;

        ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.personal_name);
            avatarView = (ImageView) view.findViewById(R.id.personal_image);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setOnClickListener(this);
        }

        void bind(WeixinInfo member) {
            this.member = member;
            String phone = member.getTelNum();
            nameView.setText(member.getMemberName());
            DefaultHeadUtil.getInstance().showHeadWithName(phone, member.getMemberName(), avatarView);
            // Rebuilt on each bind, because the holder is reused for other members.
            checkBox.setChecked(existingPhones.get(phone) != null || selectedPhones.get(phone) != null);
            // A member with no number, or one already in the call, gets a disabled box, and
            // onClick treats a disabled box as locked.
            checkBox.setEnabled(phone != null && !phone.isEmpty() && existingPhones.get(phone) == null);
        }

        @Override
        public void onClick(View v) {
            if (!checkBox.isEnabled()) {
                return;
            }
            // Unticking always goes through; ticking is refused with a toast naming maxCount once
            // the model reports the limit reached.
            if (checkBox.isChecked()) {
                selectedPhones.remove(member.getTelNum());
                checkBox.setChecked(false);
                // The model is given the member object, while the local map keys on the member's
                // number.
                VoipSelectModel.getInstance().removeSelectedMember(member);
            } else if (VoipSelectModel.getInstance().isUnderLimit()) {
                selectedPhones.put(member.getTelNum(), true);
                checkBox.setChecked(true);
                VoipSelectModel.getInstance().addSelectedMember(member);
            } else {
                Toast.makeText(v.getContext(), "参会人数不能超过" + VoipSelectModel.getInstance().maxCount + "人！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

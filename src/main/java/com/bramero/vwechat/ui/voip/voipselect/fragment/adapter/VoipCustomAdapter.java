/*
 * Shows a list of typed-in numbers, each row ticked when its number is among the model's picked
 * numbers or the members already in the call. Two local maps mirror the shared VoipSelectModel:
 * syncSelectedPhones and syncExistingPhones refill them from the model and redraw. A row's click
 * updates both the local map and the model, so the tick stays right without a resync, and the
 * model's isUnderLimit decides whether one more number may be picked.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The typed-in numbers, each ticked while picked. Numbers already in the call are ticked and
 * locked.
 */
public class VoipCustomAdapter extends BaseAdapter {
    /**
     * Used as a set of numbers: only whether a key is present matters, and the true value is never
     * read.
     */
    private final HashMap<String, Boolean> selectedPhones = new HashMap<String, Boolean>();
    /**
     * Filled only by syncExistingPhones, so until it has run no row is locked.
     */
    private final HashMap<String, Boolean> existingPhones = new HashMap<String, Boolean>();
    private List items;

    public void syncSelectedPhones() {
        selectedPhones.clear();
        for (String phone : (List<String>) VoipSelectModel.getInstance().selectedPhones) {
            selectedPhones.put(phone, true);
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
     * Keeps the caller's list, which must hold Strings because getItem casts each entry. The ticks
     * are then refilled from the model so they match the new rows.
     */
    public void setItems(List items) {
        this.items = items;
        syncSelectedPhones();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.weixin_address_person_item5, null);
        }
        final String phone = getItem(position);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        ((TextView) convertView.findViewById(R.id.personal_name)).setText(phone);
        DefaultHeadUtil.getInstance().showHeadByPhone(phone, (ImageView) convertView.findViewById(R.id.personal_image));
        // The tick is rebuilt from the maps on each bind, because a recycled row still carries the
        // tick of the number it showed before.
        checkBox.setChecked(existingPhones.get(phone) != null || selectedPhones.get(phone) != null);
        checkBox.setEnabled(existingPhones.get(phone) == null);
        // A new listener is set on each bind so a recycled row acts on its current number, not on
        // the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isEnabled()) {
                    return;
                }
                // Unticking always goes through; ticking is refused with a toast naming maxCount
                // once the model reports the limit reached.
                if (checkBox.isChecked()) {
                    selectedPhones.remove(phone);
                    checkBox.setChecked(false);
                    VoipSelectModel.getInstance().removeSelectedPhone(phone);
                } else if (VoipSelectModel.getInstance().isUnderLimit()) {
                    selectedPhones.put(phone, true);
                    checkBox.setChecked(true);
                    VoipSelectModel.getInstance().addSelectedPhone(phone);
                } else {
                    Toast.makeText(v.getContext(), "参会人数不能超过" + VoipSelectModel.getInstance().maxCount + "人！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }
}

/*
 * Shows a list that mixes letter-divider rows with contact rows, and each contact row has a
 * checkbox for picking call participants. The selection itself lives in the VoipSelectModel
 * singleton, and this adapter keeps two lookups keyed by phone number that mirror it.
 * selectedPhones is rebuilt from the model's selected local and search entries, and existingPhones
 * from its extra members. setItems swaps the row list and resyncs the selection. A row click
 * updates both the local lookup and the model, and it won't add a row once the participant limit
 * is reached.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoipLocalAdapter extends BaseAdapter implements HighlighterResult {

    private final int VIEW_TYPE_ALPHA = 0;
    private final int VIEW_TYPE_CONTACT = 1;

    /**
     * Keyed by phone number, and the value is always true, so only whether a key is present
     * matters; syncSelectedPhones rebuilds it and row clicks edit it.
     */
    private final HashMap selectedPhones;
    /**
     * Numbers of the model's extra members; rows carrying one of these show checked and cannot be
     * toggled.
     */
    private final HashMap existingPhones;
    /**
     * Held by reference, not copied; getItem casts each element to ContactLocationBean, and null
     * counts as an empty list.
     */
    private List items;
    /**
     * Captured on each getView so that the click handler can show its limit toast.
     */
    private Context context;
    private TextViewHighLightUtil highlightUtil;


    public VoipLocalAdapter() {
        selectedPhones = new HashMap();
        existingPhones = new HashMap();
    }

    /**
     * Merges both model lists, so a number picked here or through search shows checked in this
     * list alike, then redraws the visible rows.
     */
    public void syncSelectedPhones() {
        List<ContactLocationBean> selectedList = VoipSelectModel.getInstance().selectedLocals;
        List<VoipContactSearchBean> selectedList_search = VoipSelectModel.getInstance().selectedSearches;
        selectedPhones.clear();
        for (ContactLocationBean contactLocationBean : selectedList
        ) {
            selectedPhones.put(contactLocationBean.getPhoneNum(), true);
        }
        for ( VoipContactBean voipContactBean:selectedList_search

        ) {
            selectedPhones.put(voipContactBean.getPhoneNum(), true);

        }
        this.notifyDataSetChanged();
    }

    @Override
    public ContactLocationBean getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (position >= getCount()) {
            return null;
        }
        return (ContactLocationBean) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no item reports the type of a freshly built bean; otherwise the bean's
        // own type picks the layout, matching VIEW_TYPE_ALPHA or VIEW_TYPE_CONTACT.
        return getItem(position) == null ? new ContactLocationBean().getType() : getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        this.context = parent.getContext();

        // A fresh row is inflated per view type and its holder is stored in the tag; a recycled
        // view comes back with a holder of the same type, because getViewTypeCount declares two.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_ALPHA:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_item, null);
                    holder = new AlphaViewHolder(convertView);
                    break;
                case VIEW_TYPE_CONTACT:
                    convertView = View.inflate(parent.getContext(), R.layout.weixin_address_person_item5, null);
                    holder = new ContactViewHolder(convertView);
                    break;
                default:
                    holder = null;
            }

            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));

        return convertView;
    }

    @Override
    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlightUtil = highlighter;
    }

    /**
     * Resyncing here makes the new rows reflect choices already held in the model.
     */
    public void setItems(List items) {
        this.items = items;
        syncSelectedPhones();
    }

    /**
     * Rebuilt from the model's extra members and followed by a redraw, so locked rows update at
     * once.
     */
    public void syncExistingPhones() {
        this.existingPhones.clear();
        ArrayList<VoipMemBean> all = VoipSelectModel.getInstance().getExtraMembers();
        for (VoipMemBean voipMemBean:all
        ) {
            this.existingPhones.put(voipMemBean.getPhoneNum(),true);
        }
        this.notifyDataSetChanged();
    }

    private abstract class BaseViewHolder {
        BaseViewHolder(View view) {
        }

        abstract void bind(ContactLocationBean item);
    }

    //查询分割线
    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView alphaView;

        AlphaViewHolder(View view) {
            super(view);
            alphaView = (TextView) view.findViewById(R.id.alpha);
            view.setOnClickListener(this);
        }

        @Override
        void bind(ContactLocationBean item) {
            alphaView.setText(item.getAlpha());
        }

        @Override
        public void onClick(View v) {
        }
    }

    private class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView avatarView;
        ContactLocationBean bean;
        CheckBox checkBox;

        ContactViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.personal_name);
            avatarView = (ImageView) view.findViewById(R.id.personal_image);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setOnClickListener(this);
        }


        //显示页面
        @Override
        void bind(ContactLocationBean bean) {
            this.bean = bean;
            nameView.setText(bean.getName());

            if(bean.getPhoneNum()==null||bean.getPhoneNum().isEmpty()){
                checkBox.setEnabled(false);
            }
            // Enabled and checked are reset on every bind because a recycled holder still carries
            // the previous row's state; e.g. an existing number shows checked and disabled, an
            // empty number shows unchecked and disabled, and any other number takes its checked
            // state from selectedPhones.
            checkBox.setChecked(VoipLocalAdapter.this.existingPhones.get(bean.getPhoneNum())!=null);
            checkBox.setEnabled(VoipLocalAdapter.this.existingPhones.get(bean.getPhoneNum())==null
                    && bean.getPhoneNum()!=null && !bean.getPhoneNum().isEmpty());
            if(checkBox.isEnabled()){
                checkBox.setChecked(VoipLocalAdapter.this.selectedPhones.get(bean.getPhoneNum()) != null);
            }

            // A non-empty photo URL loads a circular image; otherwise a default head is drawn from
            // the number and name.
            if (bean.getPhoto_url() != null && !bean.getPhoto_url().isEmpty()) {
                CommonGlide.getDefault().loadCircle(bean.getPhoto_url()).into(avatarView);
            } else {
                DefaultHeadUtil.getInstance().showHeadWithName(bean.getPhoneNum(), bean.getName(), avatarView);
            }
            if (highlightUtil != null) {
                highlightUtil.highlight(nameView);
            }
        }

        @Override
        public void onClick(View v) {
            // Disabled rows (existing or number-less) ignore clicks; otherwise the current
            // checkbox state decides whether this click removes or adds.
            if(!checkBox.isEnabled()){
                return;
            }
            if (checkBox.isChecked()) {
                selectedPhones.remove(bean.getPhoneNum());
                checkBox.setChecked(false);
                VoipSelectModel.getInstance().removeSelectedLocal(bean);
            } else {
                // Adding is allowed only while the model reports room under its limit; removing
                // never checks it.
                if (VoipSelectModel.getInstance().isUnderLimit()) {
                    selectedPhones.put(bean.getPhoneNum(), true);
                    checkBox.setChecked(true);
                    VoipSelectModel.getInstance().addSelectedLocal(bean);
                } else {
                    // The toast names the model's maxCount and uses the context saved by the last
                    // getView.
                    Toast.makeText(context, "参会人数不能超过" + VoipSelectModel.getInstance().maxCount + "人！", Toast.LENGTH_SHORT).show();

                }
            }


        }
    }

}

/*
 * Shows contacts in a RecyclerView with a checkbox per row and keeps the selection in
 * selectedList, with preselected members first and later picks following in order. addPreselected
 * records preselected ids in checkedIds, which makes their rows show checked and locked. setData
 * and refreshSelected rebuild selectedList in that same order when new data or an outside
 * selection arrives. Row and checkbox taps add or remove the shown contact, ContactsBuilder's
 * callback decides whether an addition is accepted, and the member-change listener is told
 * afterwards. In pick mode the checkboxes are hidden and a row tap goes to the one-select listener
 * instead.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberChangeListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IOneSelectListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneralAdapter extends RecyclerView.Adapter {
    ContactsBuilder contactsBuilder;
    /**
     * Rows currently shown; onBindViewHolder indexes into this list by adapter position.
     */
    private final List displayedList = new ArrayList();
    private List sourceList = new ArrayList();
    /**
     * Returned live by getSelectedList, so changes made by callers show up at the next bind.
     */
    private final List selectedList = new ArrayList();
    private final List preselectedList = new ArrayList();
    private boolean pickMode = false;
    /**
     * Keyed by member id. Only the presence of a key is tested, marking a preselected member whose
     * checkbox is locked.
     */
    private final HashMap checkedIds = new HashMap();
    private IGeneralMemberChangeListener memberChangeListener;
    public AddressPartSharedPre partSharedPre;
    boolean showEmail = false;
    private IOneSelectListener oneSelectListener;

    public GeneralAdapter() {
        partSharedPre = new AddressPartSharedPre(VWeChatApplication.getApplication());
    }

    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    @Override
    public int getItemCount() {
        return displayedList == null ? 0 : displayedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns each item's own type, but onCreateViewHolder builds the same holder whatever
        // type is passed.
        return ((WeixinInfo) displayedList.get(position)).getType();
    }

    public List getSelectedList() {
        return selectedList;
    }

    public void setContactsBuilder(ContactsBuilder contactsBuilder) {
        this.contactsBuilder = contactsBuilder;
    }

    /**
     * Removes by equals and rebinds all rows so the checkbox clears, then tells the listener.
     */
    public void removeSelected(WeixinInfo weixinInfo) {
        selectedList.remove(weixinInfo);
        notifyDataSetChanged();
        if (memberChangeListener != null) {
            memberChangeListener.onMemberChanged();
        }
    }

    public void addPreselected(List<WeixinInfo> members) {
        // Replaces the earlier preselection, but ids already in checkedIds stay. The members are
        // appended to selectedList without checking for duplicates.
        preselectedList.clear();
        preselectedList.addAll(members);
        for (WeixinInfo member : (List<WeixinInfo>) preselectedList) {
            checkedIds.put(member.getId(), true);
        }
        selectedList.addAll(members);
        notifyDataSetChanged();
    }

    public void setData(List<WeixinInfo> list) {
        displayedList.clear();
        // When a different list arrives, the previously held list object is emptied before the new
        // one replaces it.
        if (sourceList != list) {
            sourceList.clear();
        }
        sourceList = list;
        displayedList.addAll(list);
        // Keeps the current picks across new data. For example, preselected [A] and selected [A,B]
        // give selectedList [A,B] again, with A not doubled.
        List temList = new ArrayList();
        temList.addAll(selectedList);
        if (!Nulls.isEmptyCollection(preselectedList)) {
            for (WeixinInfo member : (List<WeixinInfo>) preselectedList) {
                temList.remove(member);
            }
        }
        selectedList.clear();
        selectedList.addAll(preselectedList);
        selectedList.addAll(temList);
        temList.clear();
        notifyDataSetChanged();
    }

    public void refreshSelected(List<WeixinInfo> selected) {
        // Uses the same ordering as setData but leaves the displayed rows alone. For example,
        // preselected [A] with selected [B,A,C] yields [A,B,C].
        List temList = new ArrayList();
        temList.addAll(selected);
        if (!Nulls.isEmptyCollection(preselectedList)) {
            for (WeixinInfo member : (List<WeixinInfo>) preselectedList) {
                temList.remove(member);
            }
        }
        selectedList.clear();
        selectedList.addAll(preselectedList);
        selectedList.addAll(temList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind((WeixinInfo) displayedList.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weixin_address_person_item5, parent, false);
        return new GeneralContactViewHolder(view);
    }

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        /**
         * Empty default, so onBindViewHolder can bind through the base type.
         */
        protected void bind(WeixinInfo info) {
        }
    }

    private class GeneralContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected WeixinInfo contact;
        protected CheckBox checkBox;
        protected ImageView avatarView;
        protected HighlightTextView nameView;
        protected HighlightTextView partNameView;
        protected ImageView emailIcon;

        GeneralContactViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            avatarView = view.findViewById(R.id.personal_image);
            nameView = view.findViewById(R.id.personal_name);
            partNameView = view.findViewById(R.id.part_name);
            emailIcon = view.findViewById(R.id.email_icon);
            // By the time this runs the CheckBox has already toggled itself, so isChecked gives
            // the new state. Unchecked means the user cleared it, while checked means the pick
            // must still pass acceptInList; a rejected pick is reset to unchecked.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedList.remove(contact);
                        if (memberChangeListener != null) {
                            memberChangeListener.onMemberChanged();
                        }
                    } else if (contactsBuilder.callback.acceptInList(contact, selectedList)) {
                        checkBox.setChecked(true);
                        selectedList.add(contact);
                        if (memberChangeListener != null) {
                            memberChangeListener.onMemberChanged();
                        }
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            });
            // The whole row is clickable as well, handled by onClick below.
            view.setOnClickListener(this);
        }

        @Override
        protected void bind(WeixinInfo weixinInfo) {
            super.bind(weixinInfo);
            contact = weixinInfo;
            nameView.setText(weixinInfo.getMemberName());
            // Stored part info takes priority over the member's own part name. With a slash the
            // second segment is shown, so "X/Y/Z" shows "Y"; text without a slash is shown as is.
            String info = partSharedPre.getPartInfo(weixinInfo.getOrgNum());
            if (StringUtils.isEmpty(info)) {
                partNameView.setText(weixinInfo.getPartName());
            } else {
                String[] temps = info.split("/");
                if (temps.length == 1) {
                    partNameView.setText(info);
                } else {
                    partNameView.setText(temps[1]);
                }
            }
            // Draws the name-based default head first, and a remote avatar replaces it only when
            // one is set.
            DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(), weixinInfo.getMemberName(), avatarView);
            if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadAvatar(weixinInfo.getAvatar(), avatarView);
            }

            // Preselected ids show checked and disabled, and everyone else starts unchecked and
            // enabled. The loop below then checks any row whose id appears in selectedList,
            // matching by id rather than by equals.
            checkBox.setChecked(checkedIds.get(weixinInfo.getId()) != null);
            checkBox.setEnabled(checkedIds.get(weixinInfo.getId()) == null);

            for (WeixinInfo memberInfo : (List<WeixinInfo>) selectedList) {
                if (weixinInfo.getId().equals(memberInfo.getId())) {
                    checkBox.setChecked(true);
                }
            }

            // In email mode the enabled state depends only on having an address, replacing the
            // preselected lock set above. The part name is hidden and the email icon takes its
            // place.
            if (showEmail) {

                emailIcon.setVisibility(View.VISIBLE);
                partNameView.setVisibility(View.INVISIBLE);

                // Members without an e-mail address cannot be picked
                if (weixinInfo.getEmail() == null || weixinInfo.getEmail().isEmpty()) {
                    checkBox.setEnabled(false);
                    checkBox.setVisibility(View.INVISIBLE);
                    emailIcon.setVisibility(View.INVISIBLE);

                } else {
                    checkBox.setEnabled(true);
                    checkBox.setVisibility(View.VISIBLE);
                    emailIcon.setVisibility(View.VISIBLE);
                    emailIcon.setImageResource(R.drawable.groupemail_x_icon);
                }

            }

            // Hiding the checkbox leaves selection to the row tap. Binding any row in this mode
            // also drops the adapter-wide member-change listener.
            if (pickMode) {
                checkBox.setVisibility(View.INVISIBLE);
                memberChangeListener = null;
            }
        }

        @Override
        public void onClick(View view) {
            // A disabled checkbox (preselected, or no email in email mode) makes the row ignore
            // taps, as does a missing builder.
            if (!checkBox.isEnabled() || contactsBuilder == null) {
                return;
            }
            if (!pickMode) {
                // Here the checkbox has not toggled yet, so isChecked is the state before the tap.
                // Checked rows are cleared, and unchecked rows are added only if acceptInList
                // allows it; a refused add changes nothing.
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedList.remove(contact);
                    if (memberChangeListener != null) {
                        memberChangeListener.onMemberChanged();
                    }
                } else if (contactsBuilder.callback.acceptInList(contact, selectedList)) {
                    checkBox.setChecked(true);
                    selectedList.add(contact);
                    if (memberChangeListener != null) {
                        memberChangeListener.onMemberChanged();
                    }
                }
            } else {
                // oneSelectListener must be set before pick mode is used, as it is called without
                // a null check.
                oneSelectListener.onOneSelected(contact);
            }
        }
    }

    public void setGeneralMemberChanged(IGeneralMemberChangeListener listener) {
        memberChangeListener = listener;
    }

    public void setOneSelectListener(IOneSelectListener listener) {
        this.oneSelectListener = listener;
    }
}

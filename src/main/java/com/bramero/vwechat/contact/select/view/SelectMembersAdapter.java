/*
 * Adapter that draws each member as a row with a checkbox, avatar, highlighted name and an
 * optional email icon, and toggles membership in a selection list when a row is tapped. The owner
 * configures it through setters and then calls updateData, passing both the row list and the
 * selection list. The adapter edits that same selection list and reports it through IOnItemClick
 * after each change. bind derives each row's state from the logged-in member, the selection, the
 * presets, email mode, single mode and the filter flags, in that order, so later rules override
 * earlier ones.
 */
package com.bramero.vwechat.contact.select.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMembersAdapter extends RecyclerView.Adapter {

    private List allMembers;

    /**
     * 当前已经选中的成员
     */
    private List selectedMembers;

    /**
     * 默认选中，但并不能取消的成员ID
     */
    private List presetIds;

    /**
     * 最大选人数
     */
    private int maxSelect;

    private boolean singleSelect = false;

    private boolean emailMode = false;

    private IOnItemClick itemClickListener;

    private ContactsBuilder contactsBuilder;

    private final WeixinService weixinService = new WeixinService();

    private boolean hyMode = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_members_item, null);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MemberViewHolder) holder).bind((WeixinInfo) allMembers.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateData has supplied a list.
        return allMembers == null ? 0 : allMembers.size();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setOnItemClickListener(IOnItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * Null arguments become fresh empty lists so bind and onClick never see null; non-null lists
     * are kept by reference and not copied.
     */
    public void updateData(List members, List selected) {
        if (members != null) {
            this.allMembers = members;
        } else {
            this.allMembers = new ArrayList();
        }
        if (selected != null) {
            this.selectedMembers = selected;
        } else {
            this.selectedMembers = new ArrayList();
        }
        notifyDataSetChanged();
    }

    public void setMaxSelect(int maxSelect){
        this.maxSelect = maxSelect;
    }

    public void setHyMode(Boolean isHyMode) {
        this.hyMode = isHyMode;
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View rowView;
        protected CheckBox checkBox;
        protected ImageView avatarView;
        protected HighlightTextView nameView;
        protected ImageView emailIcon;
        protected WeixinInfo memberInfo;

        public MemberViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
            avatarView = (ImageView) rowView.findViewById(R.id.personal_image);
            nameView = (HighlightTextView) rowView.findViewById(R.id.personal_name);
            emailIcon = (ImageView) rowView.findViewById(R.id.email_icon);

            rowView.setOnClickListener(this);
            checkBox.setClickable(false);
        }

        public void bind(WeixinInfo member) {
            nameView.setText(member.getMemberName());
            memberInfo = member;
            // Holders are recycled, so every flag is reset first; otherwise a previous row's
            // checked or locked state would carry over.
            checkBox.setChecked(false);
            checkBox.setEnabled(true);
            checkBox.setVisibility(View.VISIBLE);
            rowView.setClickable(true);
            HeadIconLoader.getInstance().loadAvatar(member.getTelNum(),member.getMemberName(),member.getAvatar(),avatarView);
            // The logged-in member's row is always checked and locked.
            if (member.getId().equals(LoginUtil.getMemberID())) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
                rowView.setClickable(false);
            }

            for (WeixinInfo w : (List<WeixinInfo>) selectedMembers) {
                if (member.getId().equals(w.getId())) {
                    checkBox.setChecked(true);
                }
            }
            if (presetIds != null) {
                for (String s : (List<String>) presetIds) {
                    if (member.getId().equals(s)) {
                        checkBox.setChecked(true);
                        checkBox.setEnabled(false);
                        rowView.setClickable(false);
                    }
                }
            }
            // In email mode a member without an email gets a hidden, checked, locked checkbox, so
            // it cannot be toggled.
            if (emailMode) {
                if (StringUtils.isEmpty(member.getEmail())) {
                    emailIcon.setVisibility(View.INVISIBLE);
                    rowView.setClickable(false);
                    checkBox.setEnabled(false);
                    checkBox.setChecked(true);
                    checkBox.setVisibility(View.INVISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    emailIcon.setVisibility(View.VISIBLE);
                    emailIcon.setImageResource(R.drawable.groupemail_x_icon);
                }
            } else {
                emailIcon.setVisibility(View.GONE);
            }
            if (singleSelect) {
                checkBox.setVisibility(View.INVISIBLE);
            }
            // Checked last, so a denied member is locked even if an earlier rule checked it.
            if(hasFilterFlag() && !canSelectMember(member)){
                rowView.setClickable(false);
                checkBox.setEnabled(false);
            }
        }

        /**
         * Same rule as the activity's check, except that the phone number is left unchanged here.
         */
        private boolean canSelectMember(WeixinInfo wx) {
            if(LoginUtil.getMemberID().equals(wx.getId()))
                return true;
            int result = LoginUtil.getRuleInfo(wx.getCorpId(),wx.getRoleAuth(),wx.getVisitAuth(),wx);
            if(result == 0)
                return true;
            return false;
        }

        @Override
        public void onClick(View v) {
            // A disabled checkbox marks a locked row, so the tap is ignored.
            if (!checkBox.isEnabled())
                return;
            if (!singleSelect) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedMembers.remove(memberInfo);
                } else {
                    // Unchecking is always allowed. Checking is refused at the limit: with
                    // maxSelect 3 and 3 picks, a toast shows and nothing is added.
                    if(maxSelect > 0 && selectedMembers.size() >= maxSelect ){
                        String text="所选人员最多支持选择"+maxSelect+"人";
                        android.widget.Toast.makeText(VWeChatApplication.getApplication().getApplicationContext(), text, Toast.durationLong).show();
                        return;
                    }
                    // The builder callback may veto adding this member given the current picks;
                    // this needs a builder with a callback set.
                    if (!contactsBuilder.callback.acceptInList(memberInfo,selectedMembers))
                        return;
                    checkBox.setChecked(true);
                    checkBox.setEnabled(true);
                    selectedMembers.add(memberInfo);
                }
            } else {
                // Single mode appends without toggling, and the listener then confirms the list.
                selectedMembers.add(memberInfo);
            }
            // The listener receives the selection list itself, not a copy.
            itemClickListener.onItemClick(selectedMembers);
        }
    }

    public List getSelectedMembers() {
        return selectedMembers;
    }

    public void setPresetIds(List presetIds) {
        this.presetIds = presetIds;
    }

    public void setEmailMode(boolean mode) {
        this.emailMode = mode;
    }

    public void setContactsBuilder(ContactsBuilder contactsBuilder) {
        this.contactsBuilder = contactsBuilder;
    }

    boolean hasFilterFlag(){
        return (contactsBuilder.flags & 0x16000) != 0;
    }

}

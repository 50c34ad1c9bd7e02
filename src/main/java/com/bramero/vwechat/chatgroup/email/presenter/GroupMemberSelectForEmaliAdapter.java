/*
 * Backs a RecyclerView of group members for picking email recipients, with alphabetical section
 * headers. The list comes from setMembers or updateMembers and must already be ordered by index
 * letter. A row shows its letter header only when it is the first row whose index letter matches
 * its own pinyin initial. Each row's checkbox mirrors the bean's state flag. A tap on a member who
 * has an email address flips that flag and notifies the registered change listener.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.email.bean.EmailMemBean;
import com.bramero.vwechat.chatgroup.email.view.IGroupEmailMemberChangeListener;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class GroupMemberSelectForEmaliAdapter extends RecyclerView.Adapter {

    private List members;

    private IGroupEmailMemberChangeListener listener;

    /**
     * Scans from the top and returns the first row whose uppercased index letter equals the given
     * character code, or -1 if none does. The cost is linear in the list size per call.
     */
    public int getPositionForLetter(final int letter) {
        // 某个首字母第一次出现的位置;
        for (int i = 0; i < getItemCount(); i++) {
            String shotName = ((EmailMemBean) members.get(i)).getShotPinyin().toUpperCase();
            char shot = shotName.charAt(0);
            if (shot == letter) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取指定位置成员拼音的首字符
     */
    public int getLetterForPosition(final int position) {
        // Returns the first character of the full pinyin, not the index letter; for placeholder
        // names this is '#'.
        char name = ((EmailMemBean) members.get(position)).getPinyin().charAt(0);
        return name;
    }

    public List getMembers() {
        return members;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    public void setMembers(final List members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void updateMembers(final List members) {
        // Unlike setMembers, this also tells the listener before redrawing, so it suits
        // replacements that change the selection.
        this.members = members;

        if (listener != null) {
            listener.onMemberSelectionChanged();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindMember((EmailMemBean) members.get(position));
        viewHolder.bindLetter(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_deleted_item, null));
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setGroupMemberChanged(final IGroupEmailMemberChangeListener listener) {
        this.listener = listener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final CheckedTextView nameCheckBox;
        private EmailMemBean member;
        private final TextView letterView;
        private final LinearLayout letterLayout;
        private final TextView nameView;
        private final View divider;
        private final ImageView emailStateIcon;

        public ViewHolder(final View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.member_icon);
            nameCheckBox = (CheckedTextView) itemView.findViewById(R.id.member_name);
            letterView = (TextView) itemView.findViewById(R.id.engIcon);
            letterLayout = (LinearLayout) itemView.findViewById(R.id.lconLL);
            nameView = (TextView) itemView.findViewById(R.id.member_name_TV);
            divider = itemView.findViewById(R.id.line_LL);
            emailStateIcon = (ImageView) itemView.findViewById(R.id.member_emailstate);

        }

        /**
         * Rows for members without an email address get the other state icon, a hidden checkbox
         * and a disabled item view, so they cannot be chosen.
         */
        void bindMember(final EmailMemBean member) {
            this.member = member;
            nameCheckBox.setChecked(members.contains(member));

            //判断成员是否已设定邮箱，未设定邮箱的成员不可选择
            if(member.getEmailAddress() != null && !member.getEmailAddress().equals("")) {
                emailStateIcon.setImageResource(R.drawable.groupemail_x_icon);
                nameCheckBox.setVisibility(View.VISIBLE);
            }else{
                emailStateIcon.setImageResource(R.drawable.groupemail_h_icon);
                nameCheckBox.setVisibility(View.INVISIBLE);
            }
            // The checkbox shown reflects the bean's own state flag.
            nameCheckBox.setChecked(member.isState());

            nameView.setText(member.getMemberName());
            // The default head is drawn from phone number and name first, and is handed to the
            // avatar loader only when an avatar string is present.
            DefaultHeadUtil.getInstance().showHeadWithName(member.getTelNum(), member.getMemberName(), iconView);

            if (StringUtils.isNotEmpty(member.getAvatar())) {
                HeadIconLoader.getInstance().loadHead(member.getAvatar(), iconView);
            }
            if(member.getEmailAddress() !=null && !member.getEmailAddress().isEmpty()) {
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Flips both the checkbox and the bean, so the choice survives row
                        // recycling and is visible to whoever holds the list, then lets the
                        // listener react.
                        if (nameCheckBox.isChecked()) {
                            nameCheckBox.setChecked(false);
                            member.setState(false);
                        } else {
                            nameCheckBox.setChecked(true);
                            member.setState(true);
                        }
                        if (listener != null) {
                            listener.onMemberSelectionChanged();
                        }
                    }
                });
            }else{
                itemView.setEnabled(false);
            }
        }

        void bindLetter(final int position) {
            // Example: rows with pinyin 'li', 'liu', 'wang' have initials L, L, W. Rows 0 and 2
            // are the first for their letter and show a header, while row 1 shows a divider
            // instead.
            int position1 = Character.toUpperCase(GroupMemberSelectForEmaliAdapter.this.getLetterForPosition(position));
            if (position == GroupMemberSelectForEmaliAdapter.this.getPositionForLetter(position1)) {
                letterLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                // The header text is the stored index letter, so placeholder rows share one '#'
                // header.
                letterView.setText(((EmailMemBean) members.get(position)).getShotPinyin());
            } else {
                letterLayout.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}

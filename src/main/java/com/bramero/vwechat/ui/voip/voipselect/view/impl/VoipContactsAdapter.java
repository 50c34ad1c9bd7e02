/*
 * Renders a flat list of search beans, choosing a row holder by each bean's type: 0 is a title
 * header, 1 a recent call, and 2 or 3 a local contact. Selection state lives in two phone-keyed
 * maps, filled from the VoipSelectModel singleton whenever setItems runs. Merged members count as
 * selected and extra members as picked. Picked phones show checked and locked. Other contact rows
 * toggle through the click listener, which decides whether the checkbox and the selected map
 * change.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Voip搜索结果Adapter
 */
public class VoipContactsAdapter extends RecyclerView.Adapter implements HighlighterResult {

    /**
     * 存放数据
     */
    private List<VoipContactSearchBean> items = new ArrayList<>();

    /**
     * 高亮文本
     */
    private TextViewHighLightUtil highlighter;

    /**
     * Consulted on each row tap; while null, taps change nothing.
     */
    private OnVoipSearchItemClick itemClickListener;

    /**
     * Phones shown checked on enabled rows. Only true is ever stored, so presence of a key is what
     * counts. Keys come from merged members and from rows the listener allowed to toggle on.
     */
    private final HashMap<String, Boolean> selectedPhones = new HashMap<>();

    /**
     * Phones chosen before this screen; their rows are drawn checked and disabled so they cannot
     * be toggled.
     */
    private final HashMap<String, Boolean> pickedPhones = new HashMap<>();

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        BaseViewHolder holder = null;
        // A view type outside 0 to 3 leaves holder null.
        switch (viewType) {
            case 0:
                // Inflating with a null parent means the row root's XML layout params are not
                // applied.
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, null));
                break;
            case 1:
                // 最近通话
                holder = new RecentCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_voip_calllog, null));
                break;
            case 2:
            // Types 2 and 3 fall through to the same local-contact holder.
            case 3:
                // 本地联系人
                holder = new LocalContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weixin_address_person_item5, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Guards the null list that an empty search passes in.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        VoipContactSearchBean item = items.get(position);
        return item.getType();
    }

    /**
     * 设置item
     *
     * @param items items
     */
    void setItems(List<VoipContactSearchBean> items) {
        // The list is kept by reference, not copied. The two maps below are only added to here,
        // never cleared, so entries from earlier calls remain.
        this.items = items;
        for (VoipMemBean voipMemBean : VoipSelectModel.getInstance().getMergedMembers()) {
            selectedPhones.put(voipMemBean.getPhoneNum(), true);
        }
        for (VoipMemBean voipMemBean : VoipSelectModel.getInstance().getExtraMembers()) {
            pickedPhones.put(voipMemBean.getPhoneNum(), true);
        }
        // Whole-list refresh, since both data and selection may have changed.
        notifyDataSetChanged();
    }

    /**
     * 设置高亮显示
     */
    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }

    /**
     * 设置点击监听
     *
     * @param itemClickListener 监听器
     */
    public void setOnItemClickListener(OnVoipSearchItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        ((BaseViewHolder) holder).bind(items.get(position));
    }

    /**
     * Subclasses must assign nameView in their constructors before bind runs, because bind writes
     * to it unconditionally.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * @param searchBean 联系人
         */
        protected void bind(VoipContactSearchBean searchBean) {
            // The name is set before highlighting so the highlighter works on the current text.
            nameView.setText(searchBean.getName());
            // 高亮
            if (highlighter != null) {
                highlighter.highlight(nameView);
            }
        }
    }

    /**
     * 最近通话ViewHolder
     */
    private class RecentCallViewHolder extends ContactViewHolder {

        protected TextView timeView;

        /**
         * No checkBox or deptView is assigned here. ContactViewHolder.bind therefore stops before
         * the checkbox logic, and these rows get no click handler.
         */
        RecentCallViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            phoneView = itemView.findViewById(R.id.tv_phone);
            timeView = itemView.findViewById(R.id.tv_time);
            avatarView = itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        protected void bind(VoipContactSearchBean searchBean) {
            super.bind(searchBean);
            // Adds the formatted call time after the shared name, phone and avatar binding.
            timeView.setText(DateUtil.formatTime(searchBean.getCallTime()));
        }

    }


    /**
     * 联系人ViewHolder
     */
    private class LocalContactViewHolder extends ContactViewHolder {

        LocalContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.personal_name);
            phoneView = itemView.findViewById(R.id.personal_number);
            avatarView = itemView.findViewById(R.id.personal_image);
            deptView = itemView.findViewById(R.id.part_name);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Forces the phone line visible whatever the layout's default is.
            phoneView.setVisibility(View.VISIBLE);
        }


        @Override
        protected void bind(VoipContactSearchBean searchBean) {
            super.bind(searchBean);
            // Department is set after super.bind, which has already filled name, phone, avatar and
            // checkbox.
            deptView.setText(searchBean.getDept());
        }
    }

    /**
     * 带头像联系人ViewHolder
     */
    private class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Phone, department, avatar and checkbox are assigned by the concrete subclass
         * constructors; checkBox stays null for recent-call rows.
         */
        TextView phoneView;

        TextView deptView;

        ImageView avatarView;

        CheckBox checkBox;

        /**
         * The bean last bound to this holder; onClick reports it to the listener.
         */
        VoipContactSearchBean bean;

        ContactViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(VoipContactSearchBean searchBean) {
            super.bind(searchBean);
            this.bean = searchBean;
            phoneView.setText(searchBean.getPhoneNum());
            // 头像
            DefaultHeadUtil.getInstance().showHead(searchBean.getPhoneNum(), searchBean.getName(), avatarView);
            if (StringUtils.isNotEmpty(searchBean.getIcon())) {
                HeadIconLoader.getInstance().load(searchBean.getIcon(), avatarView);
            }

            // 高亮
            if (highlighter != null) {
                highlighter.highlight(phoneView);
            }
            // Rows without a checkbox get no click listener and skip all selection logic.
            if (checkBox == null) {
                return;
            }
            // The checkbox ignores direct taps, so every tap goes through the row's onClick and
            // the listener's decision.
            checkBox.setClickable(false);
            itemView.setOnClickListener(this);
            // A picked phone is checked and disabled. For example, if phone P is in the extra
            // members, the row is checked, disabled, and the selected lookup below is skipped.
            checkBox.setChecked(pickedPhones.get(searchBean.getPhoneNum()) == null ? false : true);
            checkBox.setEnabled(pickedPhones.get(searchBean.getPhoneNum()) == null);

            // A row with no phone number can never be selected.
            if (searchBean.getPhoneNum() == null || searchBean.getPhoneNum().isEmpty()) {
                checkBox.setEnabled(false);
            }
            // Only enabled rows take their checked state from selectedPhones. A merged-only phone
            // Q is first unchecked by the line above, then checked here.
            if (checkBox.isEnabled()) {
                checkBox.setChecked(selectedPhones.get(searchBean.getPhoneNum()) == null ? false : true);
            }
        }

        @Override
        public void onClick(View view) {
            // Disabled rows, meaning picked phones or empty numbers, ignore taps.
            if (itemClickListener != null && checkBox.isEnabled()) {
                // The listener sees the state before the tap and returns whether the adapter
                // should flip it.
                boolean needOpt = itemClickListener.onItemClick(bean, checkBox.isChecked());
                if (needOpt) {
                    // Flipping updates both the checkbox and selectedPhones, so the state survives
                    // rebinding.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        selectedPhones.remove(bean.getPhoneNum());
                    } else {
                        checkBox.setChecked(true);
                        selectedPhones.put(bean.getPhoneNum(), true);
                    }
                }
            }
        }
    }

    private class TitleViewHolder extends BaseViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
            // Title rows reuse the contact layout's alpha text view for the header text, on a grey
            // background.
            nameView = itemView.findViewById(R.id.alpha);
            nameView.setBackgroundColor(nameView.getContext().getResources().getColor(R.color.color_ccc));
        }
    }

    public interface OnVoipSearchItemClick {

        /**
         * search is the row's bean and isChecked its state before the tap; return true to let the
         * adapter toggle the row.
         */
        boolean onItemClick(Object search, boolean isChecked);
    }

}

/*
 * Lists WeixinInfo members with checkboxes for inviting. Selection is kept in checkedMap, keyed by
 * phone number rather than position, so it survives view recycling and rebinding. Each tap toggles
 * that number and tells the selectAll callback whether every listed member is now selected.
 * setItems replaces the list and drops the selection, and getSelectedPhones builds the result from
 * the map's keys.
 */
package com.bramero.vwechat.contact.userinvite.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.userinvite.view.impl.UserInviteActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.HighlightTextView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class inviteAdapter extends RecyclerView.Adapter {
    private final List items = new ArrayList(); //展现数据
    /**
     * A key's presence means the number is checked; the value is always true. Two rows with the
     * same number share one entry.
     */
    private final HashMap checkedMap = new HashMap(); //选择列表
    /**
     * Reused on every call, so a list returned earlier changes when getSelectedPhones is called
     * again.
     */
    private final List selectedPhones = new ArrayList();
    private final UserInviteActivity.selectAll selectAllCallback;

    public inviteAdapter(UserInviteActivity.selectAll listener) {   //传入回调
        selectAllCallback = listener;
    }

    public List getSelectedPhones() {
        // The order follows HashMap iteration, not the order of the rows.
        selectedPhones.clear();
        for (String phone : (Set<String>) checkedMap.keySet()){
            selectedPhones.add(phone);
        }
        return selectedPhones;
    }
    /**
     * Marks every listed number as checked but does not notify selectAllCallback.
     */
    public void selectAll() {
        if (items != null && items.size() != 0) {
            for (Object c : items){
                String s = ((WeixinInfo)c).getTelNum();
                checkedMap.put(s, true);
            }
        }
        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSelection() {
        checkedMap.clear();
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        // The selection does not carry over when the list is replaced, for example when the
        // presenter shows another page.
        checkedMap.clear();   //清楚选择列表
        this.items.clear();    //清空当前显示的列表
        this.items.addAll(items);   //设置当前列表
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind((WeixinInfo) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false keeps the row's layout parameters without attaching
        // it yet.
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weixin_address_person_item_invite, parent, false));
    }

    private class MemberViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected CheckBox checkBox;
        protected ImageView avatarView;
        protected HighlightTextView nameView;
        protected WeixinInfo info;

        MemberViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            avatarView = (ImageView) itemView.findViewById(R.id.personal_image);
            nameView = (HighlightTextView) itemView.findViewById(R.id.personal_name);
            // A tap on the checkbox and a tap on the row go through the same toggle, and the
            // handler sets the checkbox state itself.
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bind(WeixinInfo weixinInfo) {
            super.bind(weixinInfo);
            info = weixinInfo;
            nameView.setText(weixinInfo.getMemberName());
            if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadHeadIcon(weixinInfo.getAvatar(), avatarView);
            } else {
                DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(), weixinInfo.getMemberName(), avatarView);
            }
            // The checked state is recomputed from the map on every bind, because a recycled view
            // still holds the previous row's checkbox state.
            boolean checked = checkedMap.get(weixinInfo.getTelNum()) != null;
            checkBox.setChecked(checked);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while the checkbox is disabled.
            if (checkBox.isEnabled()) {
                if (checkedMap.get(info.getTelNum()) != null) {
                    checkBox.setChecked(false);
                    checkedMap.remove(info.getTelNum());
                } else {
                    checkBox.setChecked(true);
                    checkedMap.put(info.getTelNum(), true);
                }

                // Compares counts only. For example, with 5 rows and 5 checked numbers it reports
                // select-all, and with 4 it reports deselect-all.
                if(checkedMap.size() < items.size()){   //判断当前列表中的数据是否全部选择，通知回调
                    selectAllCallback.onDeselectAll();
                }else{
                    selectAllCallback.onSelectAll();
                }
            }
        }
    }

    /**
     * Shared base for this adapter's holders; its bind does nothing, so subclasses supply the
     * binding.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void bind(WeixinInfo weixinInfo) {
        }
    }
}

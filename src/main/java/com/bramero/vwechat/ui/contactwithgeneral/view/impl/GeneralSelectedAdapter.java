/*
 * Shows the selected members as a row of avatars, with default members fixed at the front and the
 * rest removable by tapping. refreshList rebuilds the list from an outside selection and always
 * puts defaultList first, so onBindViewHolder can treat positions below defaultList.size() as
 * defaults. A tap on a removable avatar only reports the member to the deleted listener, and the
 * list changes only when a later refreshList call arrives.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeneralSelectedAdapter extends RecyclerView.Adapter {
    private final List selectedList = new ArrayList();
    private List defaultList = new ArrayList();
    private IGeneralMemberDeletedListener deletedListener;

    /**
     * The previous default list object is emptied before being replaced. selectedList is not
     * cleared, so the defaults are appended after anything already selected.
     */
    public void setDefaultList(List defaultList) {
        this.defaultList.clear();
        this.defaultList = defaultList;
        if (!Nulls.isEmptyCollection(defaultList)) {
            selectedList.addAll(defaultList);
        }
        notifyDataSetChanged();
    }

    public List getSelectedList() {
        return selectedList;
    }

    /**
     * Ids of every member shown, defaults included.
     */
    public ArrayList getSelectedIds () {
        ArrayList results = new ArrayList();
        for (WeixinInfo checked : (List<WeixinInfo>) selectedList) {
            results.add(checked.getId());
        }
        return results;
    }

    /**
     * Selected ids minus default ids: selected A,B,C with default A gives [B,C]. Each default
     * removes one matching occurrence.
     */
    public ArrayList getPickedIds () {
        ArrayList results = new ArrayList();
        for (WeixinInfo checked : (List<WeixinInfo>) selectedList) {
            results.add(checked.getId());
        }
        for (WeixinInfo def : (List<WeixinInfo>) defaultList) {
            results.remove(def.getId());
        }
        return results;
    }

    @Override
    public int getItemCount() {
        return selectedList == null ? 0 : selectedList.size();
    }

    /**
     * Defaults always lead, even when absent from the incoming selection, and they are not doubled
     * when present. For example, defaults [A] with selected [B,A] gives [A,B].
     */
    public void refreshList(List<WeixinInfo> selected) {
        List temList = new ArrayList();
        temList.addAll(selected);
        selectedList.clear();
        for (WeixinInfo checker : (List<WeixinInfo>) defaultList) {
           temList.remove(checker);
        }
        if (!Nulls.isEmptyCollection(defaultList)) {
            selectedList.addAll(defaultList);
        }
        selectedList.addAll(temList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder wrapper = (ViewHolder) holder;
        WeixinInfo weixinInfo = (WeixinInfo) selectedList.get(position);
        wrapper.bind(weixinInfo);
        // With 2 defaults and 5 members, positions 0 and 1 get no listener and positions 2 to 4
        // can be deleted. The listener is cleared explicitly because holders are recycled between
        // positions.
        if (position >= defaultList.size()) {
            wrapper.bindClick();
        } else {
            wrapper.iconView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private WeixinInfo info;
        public ViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.member_icon);
        }

        void bind (WeixinInfo member) {
            info = member;
            DefaultHeadUtil.getInstance().showHeadWithName(member.getTelNum(), member.getMemberName(), iconView);
            if (StringUtils.isNotEmpty(member.getAvatar())) {
                HeadIconLoader.getInstance().loadAvatar(member.getAvatar(), iconView);
            }
        }
        void bindClick () {
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (deletedListener != null) {
                deletedListener.onMemberDeleted(info);
            }
        }
    }

    public void setDeletedListener(IGeneralMemberDeletedListener listener) {
        deletedListener = listener;
    }
}

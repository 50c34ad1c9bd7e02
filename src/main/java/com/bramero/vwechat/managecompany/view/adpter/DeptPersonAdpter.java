/*
 * Feeds a list view from BaseContactBean items that come in two row types, picked by each item's
 * getType value. Type 0 rows inflate a layout that shows only the name. Type 1 rows inflate a
 * person layout with a fixed worker label and an icon that gets a default head and then a loaded
 * circular head. setItems replaces the list and refreshes the view, and getView reuses recycled
 * rows through a ViewHolder stored in the view's tag.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

public class DeptPersonAdpter extends BaseAdapter {
    /**
     * Null until setItems is called. getCount then returns 0, but getContact and getItemViewType
     * index it directly.
     */
    List<BaseContactBean> items;

    @Override
    public Object getItem(int i) {
        return getContact(i);
    }

    public void setItems(List<BaseContactBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Every item's getType must return 0 or 1, as Android requires view types in the range 0
        // to getViewTypeCount() - 1.
        return 2;
    }

    public BaseContactBean getContact(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // The framework recycles only views of the same type, so a reused view already has the
        // matching layout and holder.
        if (view == null){
            int type = getItemViewType(i);
            if (type == 0){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_dept_item, null);
            }else{
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_person_edit_item, null);
                TextView phoneView = (TextView) view.findViewById(R.id.contast_phone);
                // Set only at inflation, and recycled person rows keep this label.
                phoneView.setText(R.string.worker);
            }
            vh = new ViewHolder();
            vh.nameView = (TextView) view.findViewById(R.id.contast_name);
            vh.iconView = (ImageView) view.findViewById(R.id.contast_icon);
            view.setTag(vh);
        }else{
            vh = (ViewHolder) view.getTag();
        }
        vh.nameView.setText(getContact(i).getShowName());
        if (getItemViewType(i) == 1){
            final ContactPersonBean personBean = (ContactPersonBean) getContact(i);
            // The default head goes on first, then loadCircleHead targets the same ImageView with
            // the person's head URL.
            DefaultHeadUtil.getInstance().setHeadImage(personBean.getPhoneNum(), personBean.getName(), vh.iconView);
            HeadIconLoader.getInstance().loadCircleHead(personBean.getHeadUrl(), vh.iconView);
        }
        return view;
    }
    class ViewHolder{
        TextView nameView;
        ImageView iconView;
    }
}

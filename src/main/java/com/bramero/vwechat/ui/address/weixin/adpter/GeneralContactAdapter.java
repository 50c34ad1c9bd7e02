/*
 * Lists frequently used contacts (WeixinInfo entries) with name, department, avatar, phone number
 * and a delete button. The phone number follows the same visibility rule as person rows in
 * ContactsAdapter. Delete taps pass the row position to the hosting WeixinAddressActivity.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用人员适配器
 *
 */
public class GeneralContactAdapter extends BaseAdapter{
    /**
     * This is the very list object the caller passes in, so later changes to it show up here after
     * a refresh. Elements must be WeixinInfo.
     */
    private List      contacts   = new ArrayList();
    private final LayoutInflater inflater;
    private final Context        context;

    public GeneralContactAdapter(List contacts, Context context) {
        inflater     = LayoutInflater.from(context);
        this.contacts = contacts;
        this.context  = context;
    }

    public int getCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // The child views are looked up once per inflated row and cached in the holder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.general_contact_list_item, null);
            holder = new ViewHolder();
            holder.nameView    = (TextView) convertView.findViewById(R.id.personal_name);
            holder.numberView  = (TextView) convertView.findViewById(R.id.personal_number);
            holder.partNameView = (TextView)convertView.findViewById(R.id.part_name);
            holder.avatarView  = (ImageView) convertView.findViewById(R.id.personal_image);
            holder.deleteButton = (Button)convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        WeixinInfo weixinInfo = (WeixinInfo) contacts.get(position);
        String memberID = LoginUtil.getMemberID(context);
        if (memberID == null) {
            memberID = "";
        }
        // The user's own entry always shows its number. Other entries show it only when
        // getRuleInfo returns 0.
        if (memberID.equals(weixinInfo.getId())) {
            holder.numberView.setText(weixinInfo.getTelNum());
        } else {
            int ruleInfo = LoginUtil.getRuleInfo(weixinInfo.getCorpId(),weixinInfo.getRoleAuth(),weixinInfo.getVisitAuth(),weixinInfo);
            if (ruleInfo == 0) {
                holder.numberView.setText(weixinInfo.getTelNum());
            } else {
                holder.numberView.setText("");
            }

        }
        holder.nameView.setText(weixinInfo.getMemberName());
        holder.partNameView.setText(weixinInfo.getPartName());
        DefaultHeadUtil.getInstance()
            .showHeadWithName(weixinInfo.getTelNum(),weixinInfo.getMemberName(),holder.avatarView);

        if (StringUtils.isNotEmpty(weixinInfo.getAvatar())) {
            HeadIconLoader.getInstance().loadHeadIcon(weixinInfo.getAvatar(), holder.avatarView);
        }

        // The listener is replaced on every bind, so the captured position is always the row
        // currently shown, not the first row this view displayed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This compares exact class names, so a subclass of WeixinAddressActivity or any
                // other host ignores the tap. The cast runs only after this check passes.
                if (context.getClass().getName().equals(WeixinAddressActivity.class.getName())) {
                    ((WeixinAddressActivity) context).confirmDeleteContact(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView  nameView;
        TextView  numberView;
        TextView partNameView;
        ImageView avatarView;
        Button deleteButton;
    }


}

/*
 * Rows show each person's avatar and name with the number hidden, bound from the adapter's own
 * copy of the list, which replaceItems refills.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.IMSelectorActivity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of WeixinInfo rows. Tapping a row reports its name and id to the activity.
 */
public class PersonSelectorAdpater extends BaseAdapter {
    List items = new ArrayList();
    private final LayoutInflater inflater;
    private final IMSelectorActivity activity;

    public PersonSelectorAdpater(List passedItems, Context c) {
        this.inflater = LayoutInflater.from(c);
        // The context must be a IMSelectorActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (IMSelectorActivity) c;
        this.replaceItems(passedItems);
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the passed list do not show
     * up; a null list makes addAll throw NullPointerException.
     */
    public void replaceItems(List list) {
        this.items.clear();
        this.items.addAll(list);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's views in the convertView tag, so reused rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView numberText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.weixin_group_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.personal_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.personal_name);
            holder.numberText = (TextView) convertView.findViewById(R.id.personal_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WeixinInfo info = (WeixinInfo) this.items.get(position);
        // The name-based default head is applied first on every bind; the avatar loader is called
        // only when the person has a non-empty avatar.
        DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(), info.getMemberName(), holder.avatar);
        if (StringUtils.isNotEmpty(info.getAvatar()))
            HeadIconLoader.getInstance().loadAvatar(info.getAvatar(), holder.avatar);
        final String memberName = info.getMemberName();
        // Sets the background behind the avatar image, separate from the head drawn into it.
        holder.avatar.setBackgroundResource(R.drawable.per_group);
        holder.nameText.setText(memberName);
        // The number view stays in the layout but is hidden on every row.
        holder.numberText.setVisibility(View.GONE);
        // A new listener is attached on each bind and captures this row's WeixinInfo, so a
        // recycled view reports the person it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonSelectorAdpater.this.activity.toGoIMdeTails(memberName, info.getId());
            }
        });
        return convertView;
    }
}

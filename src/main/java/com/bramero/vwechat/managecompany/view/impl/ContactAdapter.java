/*
 * List adapter that mixes two kinds of row, alphabet headers and contact entries, drawn from a raw
 * list of ContactLocationBean items. Each item's getType chooses the row layout and its holder.
 * getView inflates a row only when no recycled view is passed in, and it keeps the holder in the
 * view's tag. It then binds the item through that holder. When a highlighter has been set, it runs
 * on each contact's name and phone text after binding.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements HighlighterResult{

    /**
     * Raw list whose elements must all be ContactLocationBean, because getItem casts each one. A
     * null list makes the adapter empty.
     */
    private List contacts;
    private TextViewHighLightUtil highlighter;

    @Override
    public ContactLocationBean getItem(int position) {
        // A position at or past the end returns null instead of throwing; a negative position
        // still reaches contacts.get.
        if (position >= getCount()) {
            return null;
        }

        return (ContactLocationBean) contacts.get(position);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show only after another
     * notifyDataSetChanged.
     */
    public void setContacts(List contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getType returns, here 0 and 1. ListView then keeps a separate
        // recycle pool for each type and never hands a header view to a contact row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // This value drives both view recycling and the holder choice in getView, so it must stay
        // in the range 0 to 1.
        return getItem(position).getType();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;

        if (convertView == null) {
            // type 0: alphabet header row, type 1: contact row
            switch (getItemViewType(position)) {
                case 0:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_item, null);
                    holder = new AlphaViewHolder(convertView);
                    break;
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_person_item, null);
                    holder = new ContactViewHolder(convertView);
                    break;
                default:
                    holder = null;
            }
            convertView.setTag(holder);
        } else {
            // A recycled view comes from the pool for the same type, so its tag holds the holder
            // kind created for that type.
            holder = (BaseViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));

        return convertView;
    }

    private abstract class BaseViewHolder {
        BaseViewHolder(View convertView) {

        }

        abstract void bind(ContactLocationBean item);
    }

    private class ContactViewHolder extends BaseViewHolder {

        TextView nameText;
        ImageView iconView;
        TextView phoneText;

        ContactViewHolder(View convertView) {
            super(convertView);

            nameText = (TextView)convertView.findViewById(R.id.contast_name);
            iconView = (ImageView) convertView.findViewById(R.id.contast_icon);
            phoneText = (TextView) convertView.findViewById(R.id.contast_phone);
        }

        @Override
        void bind(ContactLocationBean item) {
            nameText.setText(item.getName());
            phoneText.setText(item.getPhoneNum());

            // A non-empty photo URL loads a circular image through CommonGlide. A null or empty
            // URL instead draws a default head built from the phone number and the name.
            if (item.getPhoto_url() != null && !item.getPhoto_url().isEmpty()) {
                CommonGlide.getDefault().loadCircle(item.getPhoto_url())
                        .into(iconView);
            } else {
                DefaultHeadUtil.getInstance().showHeadWithName(item.getPhoneNum(),
                        item.getName(), iconView);
            }

            // Runs after both texts are set, so the highlighter works on the freshly bound name
            // and number.
            if (highlighter != null) {
                highlighter.highlight(nameText);
                highlighter.highlight(phoneText);
            }

        }
    }

    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView alphaText;

        AlphaViewHolder(View convertView) {
            super(convertView);

            alphaText = (TextView)convertView.findViewById(R.id.alpha);
            convertView.setOnClickListener(this);
        }

        @Override
        void bind(ContactLocationBean item) {
            alphaText.setText(item.getAlpha());
        }

        @Override
        public void onClick(View v) {

        }
    }
}

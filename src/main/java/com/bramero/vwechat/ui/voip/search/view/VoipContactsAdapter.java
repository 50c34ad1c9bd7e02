/*
 * Shows a list of VoipContactSearchBean rows, picking a layout from each bean's getType(): 0 is a
 * grey section title, 1 a recent call, and 2 or 3 a contact with department. The holders share one
 * bind chain: the base sets and highlights the name, ContactViewHolder adds phone, avatar and
 * click handling, and the subclasses add department or formatted call time. The highlighter and
 * click listener are adapter fields read at bind and click time. setContacts swaps the whole list
 * and redraws every row.
 */
package com.bramero.vwechat.ui.voip.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.DateUtil;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

class VoipContactsAdapter extends RecyclerView.Adapter implements HighlighterResult {

    private List contacts;
    private TextViewHighLightUtil highLightUtil;
    private OnItemClick itemClickListener;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, null));
                break;
            case 1:
                holder = new RecentCallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_voip_calllog, null));
                break;
            case 2:
            // Types 2 and 3 fall through to the same layout and holder, so they look the same.
            case 3:
                holder = new LocalContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_person_item, null));
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row at once.
     */
    void setContacts(List contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public void setHighlighter(TextViewHighLightUtil highLightUtil) {
        this.highLightUtil = highLightUtil;
    }

    @Override
    public int getItemCount() {
        // Before setContacts is called, or after it is given null, the list shows no rows.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every element must be a VoipContactSearchBean, or this cast throws; the type it returns
        // picks the holder in onCreateViewHolder.
        VoipContactSearchBean item =( VoipContactSearchBean) contacts.get(position);
        return item.getType();
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind((VoipContactSearchBean) contacts.get(position));
    }

    /**
     * Subclass constructors must assign nameView before bind runs; ContactViewHolder leaves that,
     * and its other views, to its own subclasses.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        protected TextView nameView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void bind(VoipContactSearchBean contact){
            nameView.setText(contact.getName());
            // Highlighting runs after setText, so it marks the text just set; with no highlighter
            // the name is shown plain.
            if(null != highLightUtil){
                highLightUtil.highlight(nameView);
            }
        };

    }

    private class TitleViewHolder extends BaseViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
            // A title row shows its name in the alpha view, and this background is set once per
            // holder, not on each bind.
            nameView = (TextView) itemView.findViewById(R.id.alpha);
            nameView.setBackgroundColor(nameView.getContext().getResources().getColor(R.color.color_ccc));
        }
    }

    private class LocalContactViewHolder extends ContactViewHolder {

        LocalContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.contast_name);
            phoneView = (TextView) itemView.findViewById(R.id.contast_phone);
            iconView = (ImageView) itemView.findViewById(R.id.contast_icon);
            deptView = (TextView) itemView.findViewById(R.id.contast_partname);
            // INVISIBLE hides the split line but keeps its space in the layout.
            itemView.findViewById(R.id.contast_split).setVisibility(View.INVISIBLE);
        }

        @Override
        protected void bind(VoipContactSearchBean contact) {
            super.bind(contact);
            deptView.setText(contact.getDept());
        }
    }

    /**
     * Stores the bean of the last bind so a click reports the row's current contact, not the one
     * the recycled holder showed before.
     */
    private class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {

        protected TextView phoneView;
        protected ImageView iconView;
        /**
         * Only LocalContactViewHolder assigns deptView; RecentCallViewHolder leaves it null and
         * never reads it.
         */
        protected TextView deptView;

        VoipContactSearchBean contactBean;

        ContactViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(VoipContactSearchBean contact) {
            super.bind(contact);
            this.contactBean = contact;
            phoneView.setText(contact.getPhoneNum());
            // The name-based default head is set first; only a non-empty icon string then starts a
            // load into the same view.
            DefaultHeadUtil.getInstance().showHeadWithName(contact.getPhoneNum(),contact.getName(), iconView);
            if (StringUtils.isNotEmpty(contact.getIcon())) {
                HeadIconLoader.getInstance().loadIcon(contact.getIcon(), iconView);
            }
            if(null != highLightUtil){
                // The phone number is highlighted as well, so a query that matches digits is
                // marked in this view.
                highLightUtil.highlight(phoneView);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until setItemClickListener has been called.
            if(itemClickListener !=null ){
                itemClickListener.onItemClick2(contactBean);
            }
        }
    }

    private class RecentCallViewHolder extends ContactViewHolder {

        protected TextView timeView;

        RecentCallViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            iconView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        protected void bind(VoipContactSearchBean contact) {
            super.bind(contact);
            // Call time comes from the bean and is formatted by DateUtil.formatTime before it is
            // shown.
            timeView.setText(DateUtil.formatTime(contact.getCallTime()));
        }
    }

}

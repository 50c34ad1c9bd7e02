/*
 * Supplies a ListView with one row per CardInfo entry, each showing a title, content text and
 * action icons chosen by the entry's type. Rows are inflated once and then recycled, with their
 * child views cached in a ViewHolder kept in the row's tag, so id lookups happen only for new
 * rows. Taps on the email, SMS and call icons are passed to the owning CardDetailActivity together
 * with the row's position in the list given to the constructor.
 */
package com.bramero.wechat.library_cardholder.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.vo.CardInfo;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;

import java.util.List;

public class CardInfoListAdapter extends BaseAdapter{

    /**
     * Kept by reference as passed in, so getCount and getView always read its current contents;
     * callers that change it need notifyDataSetChanged for rows to refresh.
     */
    private List<CardInfo> cardInfos;
    private LayoutInflater inflater;
    /**
     * Receives the icon taps through sendEmail, sendSms and call, each given the row position.
     */
    private CardDetailActivity activity;

    public CardInfoListAdapter(CardDetailActivity activity,List<CardInfo> cardInfos){
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.cardInfos = cardInfos;
    }

    @Override
    public int getCount() {
        return cardInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return cardInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // particular entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a brand-new row pays for inflation and findViewById; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            // Inflated without a parent, so the ListView supplies the row's layout params when it
            // adds the view.
            convertView = inflater.inflate(
                    R.layout.item_lv_detail_info, null);

            viewHolder = new ViewHolder();
            viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.tv_info_title);
            viewHolder.contTxt = (TextView) convertView.findViewById(R.id.tv_info_cont);
            viewHolder.emailImg = (ImageView) convertView.findViewById(R.id.iv_info_email);
            viewHolder.callImg = (ImageView) convertView.findViewById(R.id.iv_info_call);
            viewHolder.smsImg = (ImageView) convertView.findViewById(R.id.iv_info_sms);

            // The tag is what lets the else branch recover these same views when the row comes
            // back as convertView.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebound on every call so recycled rows act on their current position
        viewHolder.emailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendEmail(position);
            }
        });

        viewHolder.smsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.sendSms(position);
            }
        });

        viewHolder.callImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.call(position);
            }
        });

        CardInfo info = cardInfos.get(position);
        viewHolder.titleTxt.setText(info.getTitle());
        viewHolder.contTxt.setText(info.getCont());
        // EMAIL shows only the email icon, MOBILE shows call and SMS, and TELEPHONE shows call
        // while making SMS INVISIBLE so it still takes up space. Any other type sets no
        // visibility, so a recycled row keeps whatever icons it showed before.
        switch (info.getInfoType()){
            case EMAIL:
                viewHolder.emailImg.setVisibility(View.VISIBLE);
                viewHolder.callImg.setVisibility(View.GONE);
                viewHolder.smsImg.setVisibility(View.GONE);

                break;
            case MOBILE:

                viewHolder.emailImg.setVisibility(View.GONE);
                viewHolder.callImg.setVisibility(View.VISIBLE);
                viewHolder.smsImg.setVisibility(View.VISIBLE);
                break;
            case TELEPHONE:
                viewHolder.emailImg.setVisibility(View.GONE);
                viewHolder.callImg.setVisibility(View.VISIBLE);
                viewHolder.smsImg.setVisibility(View.INVISIBLE);
            default:
                break;
        }

        return convertView;
    }
    // 重用控件
    private class ViewHolder {
        TextView titleTxt;
        TextView contTxt;
        ImageView emailImg;
        ImageView callImg;
        ImageView smsImg;

    }
}

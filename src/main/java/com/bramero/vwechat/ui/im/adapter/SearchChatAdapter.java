/*
 * Shows chat search results, one search_chat_item row per ChatEntity, reusing rows through the
 * ListItemsView holder kept in the view tag. Each row gets a sender label, the message content, a
 * time formatted from epoch milliseconds, and an avatar that starts as a default head and may be
 * replaced by the user's stored avatar. When setHighlighter has been given a
 * TextViewHighLightUtil, sender and content are highlighted after their text is set, so the
 * highlighter works on the final text.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchChatAdapter extends BaseAdapter implements HighlighterResult{
    private final LayoutInflater inflater;

    private final ArrayList entities;
    
    /**
     * Shared by every row; yields times such as "2 digits-year… HH:mm" in the form year-month-day
     * hour:minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Compared with each entity's name id to label the user's own messages; a null value would
     * throw NullPointerException whenever a name id is present.
     */
    private final String currentUserId;
    
    private TextViewHighLightUtil highlighter;
    
    Context context;

    public SearchChatAdapter(Context context, ArrayList entities, String currentUserId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.entities = entities;
        this.currentUserId = currentUserId;

    }
    
    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and compares year, month and day with today. A message from
     * today at 09:05:00 returns "09:05". One from the previous day in the same month returns the
     * yesterday literal. Anything else returns "yyyy-MM-dd". Because only day numbers inside the
     * same month are compared, the last day of the previous month takes the long form.
     */
    String formatMessageTime(String messageTime) {

        Calendar currentCal = Calendar.getInstance();

        DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat toShortFormat = new SimpleDateFormat("HH:mm");
        DateFormat toLongFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar msgCal = Calendar.getInstance();

        Date messageDate = new Date();

        // Null or empty input returns an empty string before any parsing.
        if (messageTime == null || "".equals(messageTime)) {
            return "";

        } else {
            try {
                // On a parse failure, messageDate and msgCal both keep the current time, so the
                // result is today's hour and minute.
                messageDate = sourceFormat.parse(messageTime);
                msgCal.setTime(messageDate);
            } catch (ParseException e) {
                // an unparseable time keeps the current date
            }
        }

        int msgYear = msgCal.get(Calendar.YEAR);
        int currentYear = currentCal.get(Calendar.YEAR);

        int msgMonth = msgCal.get(Calendar.MONTH) + 1;
        int currentMonth = currentCal.get(Calendar.MONTH) + 1;

        int msgDate = msgCal.get(Calendar.DATE);
        int currentDate = currentCal.get(Calendar.DATE);

        if (msgYear == currentYear && msgMonth == currentMonth && msgDate == currentDate) {
            return toShortFormat.format(messageDate);

        } else if (msgYear == currentYear && msgMonth == currentMonth && currentDate - msgDate == 1) {
            return "昨天";

        } else {
            return toLongFormat.format(messageDate);
        }

    }

    public int getCount() {
        return entities.size();
    }

    public Object getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemsView holder = null;

        // Raw list: each element is cast to ChatEntity, so another element type throws
        // ClassCastException here.
        final ChatEntity entity = (ChatEntity)entities.get(position);


        if (convertView == null) {
            holder = new ListItemsView();
            convertView = inflater.inflate(R.layout.search_chat_item, null);
            
            holder.avatarView = (ImageView)convertView.findViewById(R.id.iv_image_info);
            holder.senderText = (TextView)convertView.findViewById(R.id.tv_sender);
            holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ListItemsView)convertView.getTag();
        }

        // A null entity leaves a recycled row showing its previous content.
        if (entity != null) {
        	
        	String name = entity.getNameId();
            
            if(name != null) {

                // Own messages read "me". For incoming messages the display name is used, falling
                // back to the name id when the name is empty. Other messages leave the sender text
                // as it was.
                if (currentUserId.equals(name)) {
                    holder.senderText.setText(context.getString(R.string.me));
                }else if(entity.getIsComeMsg().equals("true")){
                    if(entity.getName().equals("")){
                        holder.senderText.setText(entity.getNameId());
                    }else{
                        holder.senderText.setText(entity.getName());
                    }
                }

            }else {
                holder.senderText.setText("");
            }
            holder.contentText.setText(entity.getContent());

            // This formatted value is replaced at once by one of the two setText calls below,
            // which use the fixed pattern instead.
            holder.timeText.setText(formatMessageTime(String.valueOf(entity.getTvInfoTime())));
            
            // Incoming messages take tvInfoTime and others take chatTime. Both are read as epoch
            // milliseconds by Long.parseLong, which throws NumberFormatException for null or
            // non-numeric strings.
            if(entity.getIsComeMsg().equals("true")){
            	holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getTvInfoTime()))));
            }else{
            	holder.timeText.setText(dateFormat.format(new Date(Long.parseLong(entity.getChatTime()))));
            }
            
            String account = entity.getNameId();
            // The default head is drawn first; the stored avatar path, when non-empty, is then
            // loaded over it.
            DefaultHeadUtil.getInstance().showHead(account, holder.avatarView);
            String imagePath = LoginUtil.getUserAvatar(account);
            
            if(!StringUtils.isEmpty(imagePath)) {
                HeadIconLoader.getInstance().displayHead(imagePath, holder.avatarView);
            }
            
            // Runs after the text is set, so highlighting applies to the final sender and content
            // strings.
            if (highlighter != null) {
                highlighter.highlight(holder.senderText);
                highlighter.highlight(holder.contentText);
            }

        }

        return convertView;
    }

    public final class ListItemsView {

        ImageView avatarView;

        TextView senderText;

        TextView contentText;

        TextView timeText;

    }

}

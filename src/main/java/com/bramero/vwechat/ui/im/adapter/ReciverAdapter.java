/*
 * Fills a receiver list with one reciver_item_layout row per ReciverInfo entry. getView looks up
 * the row's views into a holder and shows the receiver name and the head image through
 * HeadIconLoader. It then switches the read label, the read icon and the reply-time icon on the
 * entry's read flag.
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
import com.bramero.vwechat.ui.im.model.ReciverInfo;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

public class ReciverAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * Raw list: getView casts every element to ReciverInfo, so any other element type throws
	 * ClassCastException there.
	 */
	private List items;
	
	public ReciverAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position index itself rather than the list element, the same value getItemId
	 * gives.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, and the views are looked up again whether the row
		// was just inflated or recycled; the tag set below is never read back in this class.
		ViewHolder holder = new ViewHolder();    
		if (convertView == null) {    
	         LayoutInflater li = LayoutInflater.from(context);    
	         // Inflating with a null parent means the layout root gets no layout params from the
	         // list.
	         convertView = li.inflate(R.layout.reciver_item_layout, null);     
         }    
		holder.nameText = (TextView)convertView.findViewById(R.id.reciver_name_tv);
		holder.readFlagText = (TextView)convertView.findViewById(R.id.read_flag_tv);
		holder.replyTimeText = (TextView)convertView.findViewById(R.id.reciver_reply_time_tv);
		
		holder.readOrNotIcon = (ImageView)convertView.findViewById(R.id.read_or_not_iv);
		holder.replyTimeIcon = (ImageView)convertView.findViewById(R.id.reciver_reply_time_iv);
		holder.photoIcon = (ImageView)convertView.findViewById(R.id.reciver_item_photo_iv);
		
        convertView.setTag(holder);
        
        holder.nameText.setText(((ReciverInfo)items.get(position)).getmReciverName());
        HeadIconLoader.getInstance().displayHead(((ReciverInfo)items.get(position)).getmReciverPhotoUrl(), holder.photoIcon);
        // Only the exact string "0" counts as unread. Any other value, including null, takes the
        // read branch and shows the reply-time icon.
        if("0".equals(((ReciverInfo)items.get(position)).getmReadOrNot())) {
        	holder.readFlagText.setText(R.string.unread);
            
            holder.readOrNotIcon.setImageResource(R.drawable.not_read_img);
            
            holder.replyTimeIcon.setVisibility(View.GONE);
        }else {
        	holder.readFlagText.setText(R.string.read);
        	
        	holder.readOrNotIcon.setImageResource(R.drawable.have_read_img);
        	holder.replyTimeIcon.setVisibility(View.VISIBLE);
        }
        
        holder.replyTimeText.setText(((ReciverInfo)items.get(position)).getmTime());
        
		return convertView;
	}
	
	
	class ViewHolder{
		public TextView nameText;
		
		public TextView readFlagText;
		
		public TextView replyTimeText;
		
		public ImageView readOrNotIcon;
		
		public ImageView replyTimeIcon;
		
		public ImageView photoIcon;
	}
}

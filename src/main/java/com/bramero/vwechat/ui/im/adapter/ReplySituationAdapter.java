/*
 * Builds reply-situation rows from ReciverInfo entries using reciver_item_layout1. Each getView
 * call binds the name, head image and reply time, plus a state picked from the read-flag string:
 * "0" shows a state icon, "1" hides it, and "2" hides it and shows the reply content. The same
 * call wires three click handlers. The reply area opens a dialog with the full reply for flag "2".
 * The chat icon asks whether to send an SMS reminder to the receiver's number through
 * Util.sendSmsToMembers. The phone icon starts a call to that number.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.model.ReciverInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.Util;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplySituationAdapter extends BaseAdapter implements OnClickListener {

	private Context context;

	private List items;

	public ReplySituationAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the ReciverInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is rebuilt and its views looked up again on every call, recycled row or not;
		// it is final so the listeners below can capture it.
		final ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(context);
			convertView = li.inflate(R.layout.reciver_item_layout1, null);
		}
		holder.nameText = (TextView) convertView.findViewById(R.id.reciver_name_tv);
		holder.replyTimeText = (TextView) convertView.findViewById(R.id.reciver_reply_time_tv);
		holder.stateIcon = (ImageView) convertView.findViewById(R.id.reciver_item_state_iv);
		holder.photoIcon = (ImageView) convertView.findViewById(R.id.reciver_item_photo_iv);
		holder.chatIcon = (ImageView)convertView.findViewById(R.id.detail_chat_iv);
		holder.phoneIcon = (ImageView)convertView.findViewById(R.id.detail_phone_iv);
		
		holder.replyText = (TextView) convertView.findViewById(R.id.reciver_reply_tv);
		View fullReplyWrapper = convertView.findViewById(R.id.reply_items_ll);
		// Tagging the wrapper with its position lets the click listener read the tapped row from
		// the view itself, so a recycled row reports the position it was last bound to.
		fullReplyWrapper.setTag(position);
		// Clearing is required because the "2" branch appends; on a recycled row the previous
		// entry's reply would otherwise stay in front of the new one.
		holder.replyText.setText("");
		fullReplyWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer)v.getTag();
				// Only rows whose flag is exactly "2" react. The message is the receiver name, a
				// literal reply label, then the reply content; the confirm button just closes the
				// dialog.
				if("2".equals(((ReciverInfo) items.get(index)).getmReadOrNot())){
				    AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
			        builder.setMessage(((ReciverInfo) items.get(index)).getmReciverName() + "回复："
                            + ((ReciverInfo) items.get(index)).getmReplyContent())
                           .setPositiveButton(R.string.confirm,
                                              new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int id){
                                             }
                                           });
			        builder.create().show();
				}
			}
		});
		
		holder.chatIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS helper takes a list of numbers, so the single receiver number is wrapped
				// in one.
				final ArrayList<String> list = new ArrayList<String>();
				// The reminder text embeds the app name read from the application's resources
				// rather than from the adapter's context.
				final String msgcontent = "你有未读任务，请登录"+VWeChatApplication.getApplication().getString(R.string.app_name)+"客户端查看";
				list.add(((ReciverInfo) items.get(position)).getReplyTelNum());
				AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
 		        // Not cancelable, so only the two buttons close the dialog: yes sends the SMS and
 		        // then dismisses, no cancels and dismisses without sending.
 		        builder.setMessage(R.string.send_sms_reminder)
 		        .setCancelable(false)
 		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 		        	public void onClick(DialogInterface dialog, int id) {
 		        		Util.sendSmsToMembers(context, list, msgcontent);
 		        		dialog.dismiss();
 		        	}
 		        })
 		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
 		        	public void onClick(DialogInterface dialog, int id) {
 		        		dialog.cancel();
 		                dialog.dismiss();
 		        	}
 		        });
 		        AlertDialog alert = builder.create();
 		        alert.show();
			}
		});
		
		holder.phoneIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// ACTION_CALL dials directly with no dialer confirmation and needs the CALL_PHONE
				// permission; without it startActivity throws SecurityException. The number is
				// appended to "tel:" as is.
				Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((ReciverInfo) items.get(position)).getReplyTelNum()));
				context.startActivity(call);
			}
		});
		
		convertView.setTag(holder);
		
		ReciverInfo reciverInfo = (ReciverInfo)items.get(position);

		holder.nameText.setText(reciverInfo.getmReciverName());
		
		String imagePath = reciverInfo.getmReciverPhotoUrl();
        // The default head, built from account and name, is drawn first; the remote image is
        // requested over it only when the URL is non-empty, so rows without a URL keep the
        // default.
        DefaultHeadUtil.getInstance().showHeadWithName(reciverInfo.getmReciverAccount(), reciverInfo.getmReciverName(), holder.photoIcon);
        
        if(StringUtils.isNotEmpty(imagePath)) {
            HeadIconLoader.getInstance().displayHead(imagePath, holder.photoIcon);
        }
        
		// Flag values other than "0", "1" or "2" touch neither the state icon nor the reply text.
		if ("0".equals(((ReciverInfo) items.get(position)).getmReadOrNot())) {
			holder.stateIcon.setImageResource(R.drawable.detail_read);
			holder.stateIcon.setVisibility(View.VISIBLE);
		} else if ("1".equals(((ReciverInfo) items.get(position)).getmReadOrNot())) {
			holder.stateIcon.setVisibility(View.GONE);
			holder.stateIcon.setImageResource(R.drawable.detail_readed);
		} else if ("2".equals(((ReciverInfo) items.get(position)).getmReadOrNot())) {
			holder.stateIcon.setVisibility(View.GONE);
			holder.replyText.setVisibility(View.VISIBLE);
			holder.replyText.append(((ReciverInfo) items.get(position)).getmReplyContent());
		}

		holder.replyTimeText.setText(((ReciverInfo) items.get(position)).getmTime());
		return convertView;
	}

	/**
	 * Picks the action by view id: the chat icon id shows a short toast, and the phone icon id
	 * does nothing. getView gives those icons their own anonymous listeners instead of this one.
	 */
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.detail_chat_iv){
			Toast.makeText(context, R.string.chat, Toast.LENGTH_SHORT).show();
		}else if(view.getId() == R.id.detail_phone_iv){
		}
	}

	class ViewHolder {
		public TextView nameText;
		public TextView replyTimeText;
		public ImageView stateIcon;
		public ImageView photoIcon;
		public ImageView chatIcon;
		public ImageView phoneIcon;
		public TextView replyText;
	}
}

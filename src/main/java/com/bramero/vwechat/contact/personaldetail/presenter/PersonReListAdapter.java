/*
 * Renders a contact's detail fields as rows, each with a label, a value and optional call and
 * message buttons. Which buttons appear depends on substrings of the label. Each row is bound to
 * the field at its position. Tapping the value shows it in full in a dialog, and a long press
 * copies it. The call button dials the value, and the message button opens an SMS composer or an
 * email prompt.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;

import java.util.ArrayList;
import java.util.List;

public class PersonReListAdapter extends BaseAdapter {

	/**
	 * Holds its own list of the references passed in, so later changes to the caller's list don't
	 * change the rows. Every element must be a ReserveFieldforPerson, because getView casts each
	 * one to that type.
	 */
	List items=new ArrayList();
	Context context;
	private LayoutInflater inflater = null;
	public WeixinInfo weixinInfo;
	private final Activity activity;
	public PersonReListAdapter(Context context, List list,  WeixinInfo weixinInfo, Activity activity) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		items.clear();
		items.addAll(list);
		this.weixinInfo=weixinInfo;
		this.activity = activity;
	}

	/**
	 * copyText:(复制文字). 
	 */
	void copyText(String str)
	{
		//获得剪贴板管理器
		ClipboardManager cmb =(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard text with the given string, then confirms with a short toast.
		cmb.setText(str);
		Toast.makeText(activity, activity.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		// A recycled row already carries its ChatHolder as its tag, so the child views are looked
		// up only once. Because the same views serve other positions later, every visibility, icon
		// and listener below is set on both branches for each bind.
		if (convertView == null) {
			holder = new ChatHolder();
			convertView = inflater.inflate(R.layout.address_details_dynamic_item, null);
			holder.fieldName=(TextView) convertView.findViewById(R.id.tv_field);
			holder.valueText=(TextView) convertView.findViewById(R.id.tv_value);
			holder.callButton=(ImageButton) convertView.findViewById(R.id.changhao_phone);
			holder.messageButton=(ImageView) convertView.findViewById(R.id.msg_send_IB);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		
		final ReserveFieldforPerson reserveField=(ReserveFieldforPerson) items.get(position);
		holder.fieldName.setText(reserveField.getReserveName());
		reserveField.getReserveName().equals("家庭住址");
		// The label is matched by substring. A label such as "办公电话" gets the call button but no
		// message button. A label of exactly "手机" gets both buttons.
		if(reserveField.getReserveName().contains("固话") ||reserveField.getReserveName().contains("手机") ||reserveField.getReserveName().contains("短号") ||reserveField.getReserveName().contains("电话") ){
			holder.callButton.setVisibility(View.VISIBLE);
		}else{
			holder.callButton.setVisibility(View.GONE);
		}
		if(reserveField.getReserveName().contains("邮箱") || reserveField.getReserveName().contains("手机")|| reserveField.getReserveName().contains("短号")){
			holder.messageButton.setVisibility(View.VISIBLE);
		}else{
			holder.messageButton.setVisibility(View.GONE);
		}
		// The email icon appears only for labels containing "邮箱". All other rows get the SMS icon,
		// which is reset every time so a recycled email row doesn't keep the wrong one.
		if(reserveField.getReserveName().contains("邮箱")){
			holder.messageButton.setImageResource(R.drawable.email_36_icon);
		}else{
			holder.messageButton.setImageResource(R.drawable.message_icon77);
		}
		final String describe = reserveField.getReserveDescribe();
		holder.valueText.setText(describe);
		// The label's current line count caps the value. One line gives one value line. Any other
		// count, including 0 when the label has no layout yet, allows two lines.
		if(holder.fieldName.getLineCount() == 1){
			holder.valueText.setMaxLines(1);
		}else{
			holder.valueText.setMaxLines(2);
		}
		// Listeners are set again on each bind so they capture this row's field and value. The
		// dialog shows "name：value" in full, because the row text may be cut off.
		holder.valueText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
				builder.setMessage(reserveField.getReserveName()+"："+describe);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} 
		});
		// Returning true consumes the long press, so the click dialog doesn't also open.
		holder.valueText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyText(describe);
				return true;
			}
		});

		holder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With permission granted, ACTION_CALL dials the raw value at once, and any
				// failure to start the call is logged. Without permission, only the request is
				// made, and the user must tap again after granting it.
				if (PhoneRightsUtils.hasCallPhonePermission(activity)) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + describe));
					try {
						activity.startActivity(intent);
					} catch (Exception e) {
						LogFileUtil.getInstance().logException(e);
					}
				} else {
					PhoneRightsUtils.checkCallPhonePermission(activity);
				}
			}
		});
		
		holder.messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels containing "手机" or "短号" open the SMS composer addressed to the value.
				// Labels containing "邮箱" show a non-cancelable prompt whose two buttons only
				// dismiss it.
				if(reserveField.getReserveName().contains("手机") || reserveField.getReserveName().contains("短号")){
					// 手机号、短号发短信
					String smsToUri = "smsto:" + describe;
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(smsToUri));
					intent.putExtra("sms_body", " ");
					try {
						activity.startActivity(intent);//开启发送消息的activity
					} catch (Exception e) {
						LogFileUtil.getInstance().logException(e);
					}
				}else if(reserveField.getReserveName().contains("邮箱")){
					// 邮箱：提示未设置邮件
					new MyAlertDialog.Builder(activity)
					.setTitle(R.string.prompt)
					.setCancelable(false)
					.setMessage(R.string.email_not_set_prompt)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		});
		return convertView;
	}
	
	private class ChatHolder {  
		private TextView fieldName;
		private TextView valueText;
		private ImageButton callButton;
		private ImageView messageButton;
	}
}

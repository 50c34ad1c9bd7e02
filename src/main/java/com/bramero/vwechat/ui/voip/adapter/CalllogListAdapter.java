/*
 * Binds a list of CallLog entries to rows showing avatar, name, phone and time. getView inflates a
 * new row on each call without reusing cv, then picks the name and avatar by the entry's source
 * type. Phone and time are set the same way for every type.
 */
package com.bramero.vwechat.ui.voip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.voip.vo.CallLog;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class CalllogListAdapter extends BaseAdapter{
		private final LayoutInflater inflater;
		/**
		 * A raw List; each element is cast to CallLog in getView, so any other element type fails
		 * there.
		 */
		private final List callLogs;
	
		public CalllogListAdapter(Context ctx, List callLogs) {
			this.inflater = LayoutInflater.from(ctx);
			this.callLogs = callLogs;
		}

		@Override
		public int getCount() {
			return callLogs.size();
		}

		@Override
		public Object getItem(int position) {
			return callLogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.item_list_voip_calllog, null);
			ImageView iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			CallLog callLog = (CallLog) callLogs.get(position);
			String name = callLog.getName();
			switch (callLog.getSrcType()) {

			// Type 0 shows a fixed unknown label and icon; types outside 0 to 2 leave the name and
			// avatar as inflated.
			case 0://陌生人
				tv_name.setText(R.string.unknown);
				iv_avatar.setImageResource(R.drawable.people_unknow_icon);
				break;
			case 1://有名字显示名字，否则显示号码
				if(name!=null && name.length()>0){
					tv_name.setText(name);
				}else{
					tv_name.setText(callLog.getPhone());
				}
				DefaultHeadUtil.getInstance().showHeadWithName(callLog.getPhone(), name, iv_avatar);
				break;
			// Draws the default name-based head first, then loads the stored avatar over it when
			// one is non-empty for this memberId.
			case 2://通讯里存在本人
				tv_name.setText(name);
				String avatar = LoginUtil.getUserAvatar(callLog.getMemberId());
				DefaultHeadUtil.getInstance().showHeadWithName(callLog.getPhone(), name, iv_avatar);
				if(StringUtils.isNotEmpty(avatar)){
					HeadIconLoader.getInstance().loadIcon(avatar,iv_avatar);
				}
				break;
			default:
				;
			}
			tv_phone.setText(callLog.getPhone());
			tv_time.setText(callLog.getTime());
			return convertView;
		}

		private class CustomViewHolder {
		}

	}

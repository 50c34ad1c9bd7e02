/*
 * Binds a list of CallMember entries to list rows, showing each member's photo, phone text and
 * call-state icons, and passes row button clicks back to the owning CallingMemListActivity by row
 * position. getView inflates a row only when no view is recycled, caches its child views in a
 * ViewHolder kept as the view's tag, and attaches the click listeners once per inflated row. Each
 * listener reads holder.position at click time, so it acts on whichever member the row currently
 * shows. The passed list is stored directly, so the caller's changes show once the list redraws.
 */
package com.bramero.voipapp.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.voipapp.R;
import com.bramero.voipapp.ui.call.CallUtils;
import com.bramero.voipapp.ui.call.CallingMemListActivity;
import com.bramero.voipapp.util.CommonAdapter.CallMember;

import java.util.List;

public class CallingMemListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	//原数据
	private List<CallMember> members;
	/**
	 * Receives hangup, call, silent, cancelSilent and setMemUnRefreshable calls, each given a row
	 * position that indexes members.
	 */
	private CallingMemListActivity activity;
	
	public CallingMemListAdapter(CallingMemListActivity activity, List<CallMember> members) {
		this.inflater = LayoutInflater.from(activity);
		this.members = members;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when members are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallMember item = members.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			// With a null root, the row's layout is inflated without being attached to the parent.
			convertView = inflater.inflate(R.layout.item_lv_list, null);
			holder = new ViewHolder();
			
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.ivPhotoGray = (ImageView) convertView.findViewById(R.id.iv_photo_gray);
			holder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
			holder.ivSilentState = (ImageView) convertView.findViewById(R.id.iv_silent_state);
			holder.ivSilent = (ImageView) convertView.findViewById(R.id.iv_silent);
			holder.ivCancelSilent = (ImageView) convertView.findViewById(R.id.iv_cancel_silent);
			holder.ivHangup = (ImageView) convertView.findViewById(R.id.iv_hangup);
			holder.ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.tvCallStatus = (TextView) convertView.findViewById(R.id.tv_call_status);
			
			// Reveals the action buttons for the member's current state in place of the state
			// icon: hangup plus silent when unmuted, hangup plus cancel-silent when muted, call
			// when hung up. Each case also reports the position through setMemUnRefreshable.
			holder.ivState.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses holder.position rather than the captured position, because this
					// listener outlives the first binding when the row is recycled for another
					// member.
					final int pos = holder.position;
					switch (members.get(pos).getCallStatus()) {
					case CALLING_UNMUTE:
						holder.ivState.setVisibility(View.GONE);
						holder.ivHangup.setVisibility(View.VISIBLE);
						holder.ivSilent.setVisibility(View.VISIBLE);
						activity.setMemUnRefreshable(pos);
						break;
						
					case CALLING_MUTE:
						holder.ivState.setVisibility(View.GONE);
						holder.ivSilentState.setVisibility(View.GONE);
						holder.ivHangup.setVisibility(View.VISIBLE);
						holder.ivCancelSilent.setVisibility(View.VISIBLE);
						activity.setMemUnRefreshable(pos);
						break;
						
					case HANGUP:
						holder.ivState.setVisibility(View.GONE);
						holder.ivCall.setVisibility(View.VISIBLE);
						activity.setMemUnRefreshable(pos);
						break;

					default:
						break;
					}
				}
			});
			
			holder.ivSilentState.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// The hangup, call, silent and cancel-silent buttons all delegate to the activity with
			// the row's current position.
			holder.ivHangup.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.hangup(holder.position);
				}
			});
			
			holder.ivCall.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.call(holder.position);
				}
			});
			
			holder.ivSilent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.silent(holder.position);
				}
			});
			
			holder.ivCancelSilent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.cancelSilent(holder.position);
				}
			});
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The photo comes from CallUtils.getabmps keyed by the member's desc; when that returns
		// null, the member's photoId drawable is used instead.
		if (item.getisIn()) {
			Bitmap bitmap = CallUtils.getabmps(item.getDesc());
			if (bitmap != null) {
				holder.ivPhoto.setImageBitmap(bitmap);
			} else {
				holder.ivPhoto.setImageResource(item.getPhotoId());
			}
		} else {
			Bitmap bitmap = CallUtils.getabmps(item.getDesc());
			if (bitmap != null) {
				holder.ivPhoto.setImageBitmap(bitmap);
			} else {
				holder.ivPhoto.setImageResource(item.getPhotoId());
			}
		}
		
		//设置状态图标
		if(item.getCallStatus() != null){
			// Each listed status sets the visibility of every control that the state-icon click
			// toggles, so a recycled row drops buttons revealed earlier. For example, a row last
			// shown as HANGUP with its call button revealed, rebound to a CALLING_MUTE member,
			// hides the call button and gray overlay and shows the state and silent-state icons. A
			// null status or an unlisted one leaves the recycled row's previous visibilities as
			// they were.
			switch (item.getCallStatus()) {
			case CALLING_UNMUTE:
				holder.ivPhone.setImageResource(R.drawable.in_call);
				holder.ivPhotoGray.setVisibility(View.GONE);
				holder.ivSilent.setVisibility(View.GONE);
				holder.ivCancelSilent.setVisibility(View.GONE);
				holder.ivHangup.setVisibility(View.GONE);
				holder.ivCall.setVisibility(View.GONE);
				holder.tvCallStatus.setVisibility(View.GONE);
				holder.ivState.setVisibility(View.VISIBLE);
				holder.ivSilentState.setVisibility(View.GONE);
				
				break;
				
			case CALLING_MUTE:
				holder.ivPhone.setImageResource(R.drawable.in_call);
				holder.ivPhotoGray.setVisibility(View.GONE);
				holder.ivPhotoGray.setVisibility(View.GONE);
				holder.ivSilent.setVisibility(View.GONE);
				holder.ivCancelSilent.setVisibility(View.GONE);
				holder.ivHangup.setVisibility(View.GONE);
				holder.ivCall.setVisibility(View.GONE);
				holder.tvCallStatus.setVisibility(View.GONE);
				holder.ivState.setVisibility(View.VISIBLE);
				holder.ivSilentState.setVisibility(View.VISIBLE);
				holder.ivPhotoGray.setVisibility(View.GONE);
				break;
				
			case HANGUP:
				holder.ivPhone.setImageResource(R.drawable.not_in_call);
				holder.ivPhotoGray.setVisibility(View.VISIBLE);
				holder.ivSilent.setVisibility(View.GONE);
				holder.ivCancelSilent.setVisibility(View.GONE);
				holder.ivHangup.setVisibility(View.GONE);
				holder.ivCall.setVisibility(View.GONE);
				holder.tvCallStatus.setVisibility(View.GONE);
				holder.ivState.setVisibility(View.VISIBLE);
				holder.ivSilentState.setVisibility(View.GONE);
				holder.ivPhotoGray.setVisibility(View.VISIBLE);
				break;
				
			// While inviting, the state icon is hidden, so its click cannot reveal actions; only
			// the status text is shown.
			case INVATING:
				holder.ivPhone.setImageResource(R.drawable.not_in_call);
				holder.ivPhotoGray.setVisibility(View.VISIBLE);
				holder.ivSilent.setVisibility(View.GONE);
				holder.ivCancelSilent.setVisibility(View.GONE);
				holder.ivHangup.setVisibility(View.GONE);
				holder.ivCall.setVisibility(View.GONE);
				holder.tvCallStatus.setText("呼叫中...");
				holder.tvCallStatus.setVisibility(View.VISIBLE);
				holder.ivState.setVisibility(View.GONE);
				holder.ivSilentState.setVisibility(View.GONE);
				holder.ivPhotoGray.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		
		// Set on every bind, including recycled rows, so clicks made after this call act on this
		// member.
		holder.position = position;
		holder.tvPhone.setText(item.getPhone());
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	public static class ViewHolder{
		ImageView ivPhoto;
		ImageView ivPhotoGray;
		ImageView ivPhone;
		TextView tvPhone;
		ImageView ivSilent;
		ImageView ivCancelSilent;
		ImageView ivHangup;
		ImageView ivSilentState;
		ImageView ivCall;
		ImageView ivState;
		TextView tvCallStatus;
		/**
		 * Index into members of the member this row currently shows; every click listener reads
		 * it.
		 */
		int position;
	}
}

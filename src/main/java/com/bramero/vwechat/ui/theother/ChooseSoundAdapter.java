/*
 * Lists the sound names from Constant.soundList, one button per row. Tapping a row looks up its
 * ring value in Constant.ringMap by the name, saves it in the user's remind settings through IMDao
 * and plays it once through a single MediaPlayer. The row for the chosen ring shows a check
 * drawable, and the list redraws after each tap. Constant.ensureRingMapInitialized runs before
 * each read of the list or map.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWTUtils;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.setting.IMDao;

public class ChooseSoundAdapter extends CommonAdapter {

	/**
	 * At most one preview player at a time; any existing player is released before a new one is
	 * created.
	 */
	private MediaPlayer player;
	private String selectedRing;
	private IMDao imDao;
	private NewsInRemindBean remindBean;

	public ChooseSoundAdapter(Context context) {
		super(context, R.layout.view_choose_sound_item);
		initRing(context);
	}

	private void initRing(Context context) {
		imDao = IMDao.getInstance();
		remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
		// A blank ring is replaced and saved with the default, so selectedRing is set before rows
		// compare against it.
		if (VWTUtils.isBlank(remindBean.getRing())) {
			remindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveRemindSetting(remindBean);
		}

		selectedRing = remindBean.getRing();
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	@Override
	public int getCount() {
		Constant.ensureRingMapInitialized();
		return Constant.soundList.size();
	}

	@Override
	public String getItem(int i) {
		Constant.ensureRingMapInitialized();
		return Constant.soundList.get(i);
	}

	/**
	 * Does nothing when no player exists; called from the activity's onDestroy.
	 */
	public void releasePlayer(){
		if (null != player){
			player.release();
			player = null;
		}
	}

	class ViewHolder extends BaseViewHolder {
		private final Button soundButton;

		public ViewHolder(View holderView) {
			super(holderView);
			soundButton = (Button) holderView.findViewById(R.id.btn_sound);
		}

		@Override
		protected void bindView(int position, View convertView, ViewGroup parent) {
			Constant.ensureRingMapInitialized();
			soundButton.setText(getItem(position));

			String ring = Constant.ringMap.get(getItem(position));
			// A row is marked when its ring value begins with the selected value, which includes
			// an exact match.
			if (null != ring && ring.startsWith(selectedRing)) {
				soundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.group_selected, 0);
			} else {
				// Clears a check left on a recycled row.
				soundButton.setCompoundDrawables(null, null, null, null);
			}

			soundButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Constant.ensureRingMapInitialized();
					selectedRing = Constant.ringMap.get(getItem(position));

					remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
					remindBean.setRing(selectedRing);
					imDao.saveRemindSetting(remindBean);

					if (null != player) {
						player.release();
						player = null;
					}
					player = new MediaPlayer();
					Uri uri;
					// The first row always plays the system default notification sound; other rows
					// parse their ring value as a URI.
					if (position == 0) {
						uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					} else {
						uri = Uri.parse(selectedRing);
					}
					try {
						player.setDataSource(context, uri);
						// Prepares synchronously; a failure is only logged, and start is still
						// attempted in its own try.
						player.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}

					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							// Releases the adapter's current player when playback finishes.
							ChooseSoundAdapter.this.player.release();
						}
					});

					try {
						player.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Redraws the list so the check moves to the tapped row.
					notifyDataSetChanged();
				}
			});
		}
	}

}

/*
 * Handles the click that confirms a download. It goes on only when the device is connected,
 * calling the activity's showDownloadUnavailable with the stored position: at once on Wi-Fi,
 * otherwise after a second dialog.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * Both fields must be set before the dialog is shown; position is passed unchanged to
		 * showDownloadUnavailable.
		 */
		MeApplicationAddActivity activity;
		int position;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With no connection the click has no effect.
			if (NetworkUtils.isConnected(activity)) {
				if (NetworkUtils.isWifi(activity))
					activity.showDownloadUnavailable(position);
				else {
					// On a mobile network the user confirms again, shown the network name, before
					// showDownloadUnavailable runs. On Wi-Fi it runs at once.
					String description = NetworkUtils
							.getMobileNetworkName(activity);

					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							activity);
					builder.setTitle("温馨提示");
					// It is not cancelable, so the user has to pick one of the two buttons.
					builder.setMessage("您当前网络为" + description + "，您确定要下载吗?")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											activity.showDownloadUnavailable(position);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									}).show();
				}
			}
		}
	}

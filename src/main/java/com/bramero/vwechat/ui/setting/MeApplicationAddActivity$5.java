package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

/**
 * Download confirmation. It does nothing without a network and goes straight on over Wi-Fi. On
 * mobile data it asks again, naming the mobile network. position and activity must be set before
 * it is used.
 */
class MeApplicationAddActivity$5 implements DialogInterface.OnClickListener {
    int position;
    MeApplicationAddActivity activity;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetworkUtils.isConnected(activity)) {
            return;
        }
        if (NetworkUtils.isWifi(activity)) {
            activity.showDownloadUnavailable(position);
            return;
        } else {
            String cmccType = NetworkUtils.getMobileNetworkName(activity);
            AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.friendly_reminder));
            builder.setMessage(activity.getString(R.string.current_network_download_prompt, cmccType)).setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.showDownloadUnavailable(position);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }
}

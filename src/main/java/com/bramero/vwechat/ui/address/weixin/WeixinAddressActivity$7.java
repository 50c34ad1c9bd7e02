/*
 * Deletes the member at a captured list position when a dialog button is clicked: the id is read
 * on the UI thread, deleteMember runs in the background, and only a positive result removes the
 * row and refreshes the adapter.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.DialogInterface;
import android.os.AsyncTask;

class WeixinAddressActivity$7 implements android.content.DialogInterface.OnClickListener {
    final WeixinAddressActivity activity;
    final int position;

    WeixinAddressActivity$7(final WeixinAddressActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is taken before the task starts, so the background thread never reads the list.
        final String id = this.activity.weixinInfos.get(this.position).getId();
        new AsyncTask<Void,Integer,Integer>() {
            @Override
            protected Integer doInBackground(Void... arg) {
                return activity.weixinService.deleteMember(id);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Zero or less leaves the list and adapter untouched.
                if(result > 0){
                    activity.weixinInfos.remove(position);
                    activity.adapter.setData(activity.weixinInfos);
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}

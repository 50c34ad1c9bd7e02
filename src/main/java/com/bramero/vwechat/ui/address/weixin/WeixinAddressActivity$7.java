package com.bramero.vwechat.ui.address.weixin;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Confirmation handler for deleting the contact at the position captured when the dialog was
 * built.
 */
class WeixinAddressActivity$7 implements android.content.DialogInterface.OnClickListener {
    final /* synthetic */ WeixinAddressActivity this$0;
    final /* synthetic */ int val$position;

    WeixinAddressActivity$7(final WeixinAddressActivity this$0, final int val$position) {
        this.this$0 = this$0;
        this.val$position = val$position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String id = this.this$0.weixinInfos.get(this.val$position).getId();
        new AsyncTask<Void,Integer,Integer>() {
            @Override
            protected Integer doInBackground(Void... arg) {
                return this$0.weixinService.deleteMember(id);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The row is removed from the list only when deleteMember reports more than zero
                // rows.
                if(result > 0){
                    this$0.weixinInfos.remove(val$position);
                    this$0.adapter.setData(this$0.weixinInfos);
                    this$0.adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}

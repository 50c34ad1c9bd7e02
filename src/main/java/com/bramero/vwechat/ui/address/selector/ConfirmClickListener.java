/*
 * Handles the confirm button of the address selector by reading flags on the shared activity and
 * the "isOmpConf" intent extra. In forwarding mode it returns the selected names with result code
 * 2. In mode 2 when not read-only, it starts a conference, returns the names with a dial intent,
 * or returns them with result code 4. In every other case it refreshes the selection instead.
 */
package com.bramero.vwechat.ui.address.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

class ConfirmClickListener implements View.OnClickListener {
	final AddressMainSelectorActivity activity;

	ConfirmClickListener(AddressMainSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Clicks are blocked first so a repeated tap cannot run a branch twice; only the
		// "ompConfnew" path re-enables them here.
		activity.sendButton.setClickable(false);
        
        if (activity.pendingSend) {
            StringBuilder builder = new StringBuilder();
            new AsyncTask<String, Void, String>() {
                protected String doInBackground(final String... params) {
                    return null;
                }
            }.execute();
        } else {
            if (activity.isForwarding) {
                Intent intent = new Intent();
                // The cast requires selectedNames to be an ArrayList at runtime, otherwise a
                // ClassCastException is thrown.
                intent.putStringArrayListExtra("sendNames", (ArrayList<String>)activity.selectedNames);
                activity.setResult(2, intent);
                activity.finish();
            } else {
                
                if (activity.mode == 2 && !activity.isReadOnly) {
                    // 根据前面类型来判断当前到底是 是否参会 还是添加成员啊
                    final String ompType = activity.getIntent().getStringExtra("isOmpConf");  //当前状态标志位
                    // A null or empty extra skips both conference cases and falls through to the
                    // result-code-4 path below.
                    if (StringUtils.isNotEmpty(ompType)) {
                    	if (ompType.equals("ompConfnew")) {
                    		if (VoipUseUtil.getConfprotocolActivity() != null) {
								VoipUseUtil.createConfMeeting(activity.context, (ArrayList<String>) activity.selectedNames);
								CallMeetingUtil.getInstance().updateHeads(activity.selectedNames);
								activity.sendButton.setEnabled(true);
								activity.sendButton.setClickable(true);
							}
                    		// Returns in both cases, so the activity stays open; with no protocol
                    		// activity nothing runs and the button stays unclickable.
                    		return;
                    	} else if(ompType.equals("ompConfAddPeople")) {
                    		Bundle bundle = new Bundle();
							Intent intent = VoipUseUtil.getCallDailIntent(activity.context);
							intent.putStringArrayListExtra("sendNames", (ArrayList<String>) activity.selectedNames);
							intent.putExtras(bundle);
							activity.setResult(Activity.RESULT_OK, intent);
							CallMeetingUtil.getInstance().updateHeads(activity.selectedNames);
							activity.finish();
							return;
                    	}
                    }

					Intent intent = new Intent();
					intent.putStringArrayListExtra("sendNames", (ArrayList<String>) activity.selectedNames);
					activity.setResult(4, intent);
					activity.finish();
					return;
                }
                
				// The button is disabled as well as unclickable before updateSelection runs.
				activity.sendButton.setEnabled(false);
				activity.updateSelection();

            }
        }
    }
}

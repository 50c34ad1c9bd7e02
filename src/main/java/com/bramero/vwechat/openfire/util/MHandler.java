/*
 * Turns three message types into broadcasts for the V1, V2 and V3 actions, each case guarded by a
 * static flag. type1, type2 and type3 start at 1, and a case does nothing unless its flag has
 * first been set to another value; after broadcasting, the case puts the flag back to 1, so each
 * setting yields one round of broadcasts. Message 10 also reads taskId and num11 at the moment it
 * is handled.
 */
package com.bramero.vwechat.openfire.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;

public class MHandler extends Handler {
	public static int type1 = 1;
	public static int type2 = 1;
	public static int type3 = 1;
	public static String taskId = "";
	public static int num11 = 0;
	public static int num = 0;

	@Override
	public void handleMessage(Message msg) {
		ACache mcache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		switch (msg.what) {
			case 1://打开全部未读
				if (type1 != 1) {
					Intent in = new Intent("com.bramero.vwechat.V2");
					in.putExtra("type", 1);
					VWeChatApplication.getInstance().getApplicationContext().sendBroadcast(in);
					Intent in1 = new Intent("com.bramero.vwechat.V3");
					in1.putExtra("type", 5);
					VWeChatApplication.getInstance().getApplicationContext().sendBroadcast(in1);
					type1 = 1;
				}
				break;
			case 2:    //----加角标
				if (type2 != 1) {
					Intent in = new Intent(
							"com.bramero.vwechat.V2");
					in.putExtra("type", 3);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(in);
					Intent in1 = new Intent(
							"com.bramero.vwechat.V3");
					in1.putExtra("type", 3);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(in1);
					String temp = mcache.getAsString("allCount");
					int i = 0;
					if (temp != null && !"".equals(temp)) {
						i = Integer.parseInt(temp);
					}
					// The ints are added before the string is appended: with "3" cached and arg1 2
					// the sum 5 is stored as "5" and broadcast as nums; a missing or empty value
					// counts as 0.
					mcache.put("allCount", i + msg.arg1 + "");
					Intent intent = new Intent(
							"com.bramero.vwechat.V1");
					intent.putExtra("type", 1);
					intent.putExtra("nums", i + msg.arg1);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(intent);
					type2 = 1;
				}
				break;
			case 10:    //-------新任务
				if (type3 != 1) {
					Intent in = new Intent(
							"com.bramero.vwechat.V2");
					in.putExtra("type", 1);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(in);
					Intent in1 = new Intent(
							"com.bramero.vwechat.V3");
					in1.putExtra("type", 555);
					in1.putExtra("taskId", taskId);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(in1);
					Intent intent = new Intent(
							"com.bramero.vwechat.V1");
					intent.putExtra("type", 1);
					intent.putExtra("nums", num11);
					VWeChatApplication.getInstance().getApplicationContext()
							.sendBroadcast(intent);
					type3 = 1;
					// num11 is cleared after it is broadcast, so it starts from 0 before the next
					// message 10.
					num11 = 0;
				}
				break;
			default:
				break;
		}
	}
}

/*
 * Updates the stored avatar pictures for a comma-separated list of phone numbers, using portrait
 * data from the server. The constructor stores the numbers and the refresh flag, then calls
 * setImage. setImage starts a background thread that posts telNums to PortraitServlet and reads
 * the JSON reply, which is keyed by phone number. It passes each value to
 * WeixinService.updateWeixinPicByNum. When the flag is "1" and at least one update returns true,
 * the handler sends a DETAIL_REFRESH_BROADCAST with type 1.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBitmapTask {
	private String telNums;
	private String url;
	private Context mContext;
	private String photoName;
	private String refreshStr;
	String FinalFilePath;
	private String resultStr="";

	public SetBitmapTask(Context context,String pNum ,String flag){
		if (url!=null&&!url.equals("null")) 
		{
			this.url=URLConnect.getFileUrl(context)+ url.replaceFirst("/", "");
		}
		this.telNums=pNum;
		mContext=context;
		this.refreshStr=flag;
		FinalFilePath=Constant.filePath()+".Avatar/";
		setImage();
	}

	public void setImage(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				resultStr="";
				HashMap<String,String> hm=new HashMap<String,String>();
				
				hm.put("telNums",telNums);
				Boolean isUpdate=false;
				resultStr=URLClientUtil.AccessWeb(hm, URLConnect.getUrl(mContext.getApplicationContext())+"/PortraitServlet?");
				// A null, empty or "offline" reply leaves all stored pictures untouched and sends
				// no broadcast.
				if(null!=resultStr&&!resultStr.equals("offline")&&!"".equals(resultStr))
				{
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultStr);
						WeixinService mWeixinService=new WeixinService();
						// For "111,222" this makes two passes. A number missing from the JSON
						// makes get throw JSONException, which ends the loop, so later numbers are
						// skipped and no broadcast is sent.
						for (int i = 0; i < telNums.split(",").length; i++) {
							if(mWeixinService.updateWeixinPicByNum(telNums.split(",")[i],
									jsonObject.get(telNums.split(",")[i]).toString(),mContext)){
								isUpdate=true;
							}
						}
						if("1".equals(refreshStr)&&isUpdate)
							handler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Field initializers run before the constructor body, so this handler exists before setImage
	 * starts the thread. It is bound to the looper of the thread that constructs the task.
	 */
	Handler handler=new Handler(){
		public void handleMessage (Message msg) {//此方法在ui线程运行
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Intent mIntent = new Intent(
						"DETAIL_REFRESH_BROADCAST");
				mIntent.putExtra("type", 1);
				mContext.sendBroadcast(mIntent);
				break;
			default:
				break;
			}
		}
	};
}

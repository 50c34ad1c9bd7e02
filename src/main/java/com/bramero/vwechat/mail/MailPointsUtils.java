/*
 * Asks the server, in a background AsyncTask, about the user's first mail binding and stores the
 * outcome through MailConfigModel.saveFirstBoundMail. The fetching flag is set when a task is
 * constructed and cleared in onPostExecute, so fetchPointsInfo ignores calls while a request is in
 * flight.
 */
package com.bramero.vwechat.mail;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;

public class MailPointsUtils {

	private boolean fetching = false;

	public void fetchPointsInfo(String flag) {
		if (fetching) return;
		new GetMailPointsInfo(flag).execute();
	}

	public class GetMailPointsInfo extends AsyncTask<Void, Integer, String> {

		private String flag;

		public GetMailPointsInfo(String flag) {
			this.flag = flag;
			fetching = true;
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<>();
			map.put("userId", LoginUtil.getMemberID());
			map.put("tel_number", LoginUtil.getLN());
			map.put("flag", flag);
			HttpUtil httpUtil = HttpUtil.getInstance();
			String res = httpUtil.requestAES(map, "10000");
			HttpResponse httpResponse = JSON.parseObject(res, HttpResponse.class);
			// Codes 0000, -4006 and -4007 store "true", -4008 stores an empty string, and any
			// other code stores "false"; only a null parse result leaves the stored value
			// untouched and returns null.
			if (null != httpResponse && "0000".equals(httpResponse.getResponseCode())) {
				MailConfigModel.saveFirstBoundMail("true");
				return "";
			} else if (null != httpResponse && "-4006".equals(httpResponse.getResponseCode())) {
				MailConfigModel.saveFirstBoundMail("true");
				return "";
			} else if (null != httpResponse && "-4007".equals(httpResponse.getResponseCode())) {
				MailConfigModel.saveFirstBoundMail("true");
				return "";
			} else if (null != httpResponse && "-4008".equals(httpResponse.getResponseCode())) {
				MailConfigModel.saveFirstBoundMail("");
				return "";
			} else if (null != httpResponse) {
				MailConfigModel.saveFirstBoundMail("false");
				return "";
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String res) {
			fetching = false;
		}
	}
}

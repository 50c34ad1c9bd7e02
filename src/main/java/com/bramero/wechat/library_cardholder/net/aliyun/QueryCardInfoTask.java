/*
 * Runs one card reading request off the main thread. doInBackground wraps the Base64 picture in a
 * JSON body, posts it under the host's cached server address and parses the reply. onPostExecute
 * hands the result, or null on any failure, to the listener on the main thread. The listener is
 * read only there, so it must be added before the task ends.
 */
package com.bramero.wechat.library_cardholder.net.aliyun;

import android.os.AsyncTask;

import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a card picture (Base64) to the card reading service and hands its answer, parsed by
 * JsonParser, to the listener; null when the service can't be reached. The service sits under the
 * host's server address (the cached "sysUrl").
 */
public class QueryCardInfoTask extends AsyncTask<String, Void, AliYunCardResp> {

	public interface LoadListener {
		void onCompleted(AliYunCardResp aliYunCardResp);
	}

	private static final String PATH = "rest/160601/ocr/ocr_business_card.json";
	private LoadListener listener;

	public void addLoadListener(LoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected AliYunCardResp doInBackground(String... params) {
		try {
			// params[0] is the Base64 picture; it goes in inputs[0].image.dataValue, next to
			// dataType 50.
			JSONObject image = new JSONObject().put("dataType", 50).put("dataValue", params[0]);
			JSONObject body = new JSONObject().put("inputs", new JSONArray().put(new JSONObject().put("image", image)));
			// The base is joined to PATH as it is, so the cached sysUrl has to end with a slash.
			String base = InterfaceService.getListener().getAcacheData("sysUrl");
			HttpURLConnection conn = (HttpURLConnection) new URL(base + PATH).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status but 200 gives null, the same as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				// Reads in 8 KB chunks until the stream ends, so a reply of any length is kept
				// whole.
				for (int n; (n = in.read(buf)) != -1; ) {
					bytes.write(buf, 0, n);
				}
			}
			return JsonParser.parseAliyunCardResult(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from building the body, connecting, reading or parsing all end as null
			// for the listener.
			return null;
		}
	}

	@Override
	protected void onPostExecute(AliYunCardResp aliYunCardResp) {
		if (listener != null) {
			listener.onCompleted(aliYunCardResp);
		}
	}
}

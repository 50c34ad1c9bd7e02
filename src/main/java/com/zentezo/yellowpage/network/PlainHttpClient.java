/*
 * Sends a URL-encoded form body by HTTP POST and returns the whole response body as text, or null
 * when opening or reading fails. The connection and result sit in instance fields, so one instance
 * should serve one request at a time.
 */
package com.zentezo.yellowpage.network;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PlainHttpClient {
	private HttpURLConnection connection = null;
	private String response = "";

	public final String postForm(String url, String content) {
		try {
			// a failure while sending is only logged; the response is still read
			try {
				// If this line throws, connection stays null, getInputStream below throws
				// NullPointerException, and the outer catch turns the result into null.
				connection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(url).openConnection());
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(40000);
				connection.setRequestMethod("POST");
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				connection.connect();

				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				if (content != null) {
					wr.write(content);
				}
				wr.flush();
				wr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			InputStream reader = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int readCount = 0;
			// Copies the body in 4096-byte chunks until read returns -1 at end of stream.
			while ((readCount = reader.read(buf)) != -1) {
				bos.write(buf, 0, readCount);
			}
			buf = bos.toByteArray();
			bos.close();
			reader.close();
			// Decodes with the platform default charset, not the UTF-8 used for the request body.
			response = new String(buf);
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}

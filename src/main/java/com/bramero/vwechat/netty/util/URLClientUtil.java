/*
 * Sends HTTP POST requests and returns the response body as a string. It supports two encodings:
 * multipart form-data with an optional file, or URL-encoded form fields. Both paths add a
 * sendUrlTime field holding the current time in milliseconds, send through
 * HttpInstrumentation.execute, read the body only on status 200 and log failures through
 * LogFileUtil. The public Map-taking wrappers copy the map into a new HashMap before delegating,
 * so the time stamp lands on the copy and not on the caller's map.
 */
package com.bramero.vwechat.netty.util;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.rennodor.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class URLClientUtil {
	/**
	 * post发送form-data方式(可附加文件)
	 */
	public static String postMultipartForm(HashMap<String, String> args, String path, String fileField, String urlString) {
		String retByReturnCode = "";
		// This writes into the map that was passed in, so the stamp stays there after the call,
		// and any sendUrlTime the caller supplied is overwritten.
		args.put("sendUrlTime", System.currentTimeMillis() + "");
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("utf-8"));
		for (Entry<String, String> entry : args.entrySet()) {
			try {
				// Each field becomes a UTF-8 text part. A field whose encoding is refused is
				// printed and left out, and the remaining fields are still sent.
				StringBody stringBody = new StringBody(entry.getValue(), Charset.forName("utf-8"));
				multipartEntity.addPart(entry.getKey(), stringBody);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// When the path is null, empty or only blanks, only the text fields are sent and fileField
		// is ignored.
		if (path != null && !"".equals(path.trim())) {
			FileBody fileBody = new FileBody(new File(path), "", "utf-8");
			multipartEntity.addPart(fileField, fileBody);
		}
		HttpResponse response;
		try {
			DefaultHttpClient httpclient = createHttpClient();
			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setEntity(multipartEntity);
			response = HttpInstrumentation.execute(httpclient, httpPost);
			// Only status 200 produces a body. Any other status is logged and leaves the initial
			// empty string, while an exception sets null. Callers therefore see three outcomes:
			// text, an empty string, or null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				retByReturnCode = EntityUtils.toString(response.getEntity(), "utf-8");
				if (StringUtils.isEmpty(retByReturnCode)) {
					LogFileUtil.getInstance().logHttp(urlString + "接口请求返回空...返回内容：" + retByReturnCode);
				}
			} else {
				LogFileUtil.getInstance().logHttp(urlString + "接口请求失败...返回状态码：" + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().logHttp(urlString + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
			retByReturnCode = null;
		} finally {
			if (multipartEntity != null) {
				try {
					multipartEntity.consumeContent();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retByReturnCode;
	}

	/**
	 * 创建HttpClient实例,用于接收请求数据(上载表单)
	 */
	private static DefaultHttpClient createHttpClient() {
		// A fresh client is built on every call. It uses HTTP/1.1, a UTF-8 content charset,
		// Expect: 100-continue so the server can refuse before the upload body is sent, and
		// 30-second connect and read timeouts.
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("Http", PlainSocketFactory.getSocketFactory(), 8800));
		schemeRegistry.register(new Scheme("Https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager handles connections for the two schemes registered above and is
		// owned by the client that is returned.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(manager, params);

		return defaultHttpClient;
	}

	/**
	 * POST发送form-urlEncoded方式
	 */
	public static String postFormUrlEncoded(HashMap<String, String> args, String urlString) {
		// As in the multipart path, this stamp is written into the map that was passed in.
		args.put("sendUrlTime", System.currentTimeMillis() + "");
		HttpPost request = new HttpPost(urlString);
		List<NameValuePair> nameValuePair = new LinkedList<NameValuePair>();
		for (Entry<String, String> entry : args.entrySet()) {
			nameValuePair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		UrlEncodedFormEntity entity = null;
		try {
			// If UTF-8 is refused, the entity stays null and the request goes out with no body.
			entity = new UrlEncodedFormEntity(nameValuePair, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		request.setEntity(entity);
		String retByReturnCode = "";
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		BufferedReader reader = null;
		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is decoded with the platform default charset, whereas the multipart
				// path decodes it as UTF-8.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				StringBuffer sb = new StringBuffer("");
				while ((line = reader.readLine()) != null) {
					try {
						// Every line gets a trailing newline, so a body of "a\r\nb" comes back as
						// "a\nb\n" and any non-empty result ends with \n.
						sb.append(line + "\n");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				retByReturnCode = sb.toString();
				if (StringUtils.isEmpty(retByReturnCode)) {
					// For URLs ending in vgp or vgp/, the log line appends the function_id
					// argument so entries for that shared endpoint can be told apart. urlString is
					// changed only locally, for logging.
					if (urlString.endsWith("vgp/") || urlString.endsWith("vgp")) {
						urlString = urlString + StringUtils.defaultIfEmpty(args.get("function_id"));
					}
					LogFileUtil.getInstance().logHttp(urlString + "接口请求返会空...返回内容：" + retByReturnCode);
				}
			} else {
				if (urlString.endsWith("vgp/") || urlString.endsWith("vgp")) {
					urlString = urlString + StringUtils.defaultIfEmpty(args.get("function_id"));
				}
				LogFileUtil.getInstance().logHttp(urlString + "接口请求失败...返回状态码：" + response.getStatusLine().getStatusCode());
				// A non-200 status and an exception both return an empty string, so callers cannot
				// tell them apart from a 200 response with an empty body.
				return "";
			}
		} catch (Exception e) {
			if (urlString.endsWith("vgp/") || urlString.endsWith("vgp")) {
				urlString = urlString + StringUtils.defaultIfEmpty(args.get("function_id"));
			}
			LogFileUtil.getInstance().logHttp(urlString + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the early returns above, so the connections of the
			// per-call client are released.
			httpclient.getConnectionManager().shutdown();
		}
		return retByReturnCode;
	}

	/** The same POST (form-urlEncoded) under the names its callers use. */
	public static String AccessWeb(Map<String, String> args, String urlString) {
		// Copying args keeps the sendUrlTime stamp off the caller's map. The copy constructor also
		// requires args to be non-null.
		return postFormUrlEncoded(new HashMap<>(args), urlString);
	}

	/**
	 * Pure alias: post, request, sendRequest and $_post all forward unchanged to AccessWeb.
	 */
	public static String post(Map<String, String> args, String urlString) {
		return AccessWeb(args, urlString);
	}

	public static String request(Map<String, String> args, String urlString) {
		return AccessWeb(args, urlString);
	}

	public static String sendRequest(Map<String, String> args, String urlString) {
		return AccessWeb(args, urlString);
	}

	public static String $_post(Map<String, String> args, String urlString) {
		return AccessWeb(args, urlString);
	}

	/** The same POST (form-data with a file) under the names its callers use. */
	public static String postWithFile(Map<String, String> args, String path, String fileField, String urlString) {
		// The copy keeps the caller's map unstamped, and postFile below forwards here unchanged.
		return postMultipartForm(new HashMap<>(args), path, fileField, urlString);
	}

	public static String postFile(Map<String, String> args, String path, String fileField, String urlString) {
		return postWithFile(args, path, fileField, urlString);
	}
}

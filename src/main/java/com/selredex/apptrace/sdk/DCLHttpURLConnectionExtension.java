/*
 * Wraps another HttpURLConnection and forwards every configuration and response call to it, while
 * lazily creating one TransactionState per wrapper that collects the method, headers, byte counts,
 * bodies and status code. Request headers come either from the wrapped connection's properties,
 * captured in connect and getOutputStream, or from a local map filled by setRequestProperty and
 * addRequestProperty. The input and output streams are wrapped in counting streams whose listeners
 * fill in sizes and bodies. The request is reported through reportTransaction when the input
 * stream completes, when getContent sees a known length, on disconnect, or when a wrapped call
 * fails; the state is then marked complete so later events are ignored.
 */
package com.selredex.apptrace.sdk;

import android.text.TextUtils;

import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.utils.LogUtil;
import com.selredex.apptrace.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HttpURLConnection wrapper that records timing, sizes, headers and bodies of a
 * request and reports them to the agent.
 */
public class DCLHttpURLConnectionExtension extends HttpURLConnection {

	/**
	 * Headers set through this wrapper, kept so reportTransaction can still build a header string
	 * when none was captured from the wrapped connection. A ConcurrentHashMap rejects null keys
	 * and values; the callers swallow that exception and still forward the header to the wrapped
	 * connection.
	 */
	private ConcurrentHashMap<String, String> requestHeaders = new ConcurrentHashMap<String, String>();

	/**
	 * Connection that does the real work; the overridden methods delegate to it because super is
	 * given a null URL.
	 */
	private HttpURLConnection wrappedConnection;

	private TransactionState ts;

	/**
	 * Passed unchanged as the key argument of each report.
	 */
	private String appKey;

	/**
	 * Ensures a transaction state exists and reads its completion flag.
	 */
	private void endTransaction() {
		// The result of isComplete is discarded, so the only effect is creating the state if it is
		// missing.
		TransactionState ts = getTransactionState();
		ts.isComplete();
	}

	/**
	 * Returns a TransactionState to associate with this request
	 */
	private TransactionState getTransactionState() {
		// Created on first use and reused afterwards, so all methods and stream listeners of this
		// wrapper share one state.
		if (ts == null) {
			ts = new TransactionState();
		}

		return ts;
	}

	@Override
	public void addRequestProperty(String field, String value) {
		try {
			requestHeaders.put(field, value);
		} catch (Exception e) {
		}
		// Forwarded even if the local copy failed, so the real request still carries the header.
		wrappedConnection.addRequestProperty(field, value);
	}

	@Override
	public void connect() throws IOException {
		TransactionState ts = getTransactionState();
		StringBuilder reqHeader = new StringBuilder("");
		try {
			// Headers are read before connecting, because URLConnection.getRequestProperties
			// throws IllegalStateException once connected.
			appendRequestProperties(wrappedConnection, reqHeader);
			ts.requestHeaders = reqHeader.toString();
		} catch (Exception e) {
		}

		try {
			wrappedConnection.connect();
		} catch (IOException e) {
			// Reports the failure and completes the state before rethrowing, so no later call
			// reports this request again.
			handleError(e);
			throw e;
		}

	}

	@Override
	public void disconnect() {
		// Close
		if (ts != null && !ts.isComplete()) {
			// Reports a request that no other event has finished, for example one whose input
			// stream was never read to its end.
			finishTransaction(ts);
		}

		wrappedConnection.disconnect();
	}

	@Override
	public boolean getAllowUserInteraction() {
		return wrappedConnection.getAllowUserInteraction();
	}

	@Override
	public int getConnectTimeout() {
		return wrappedConnection.getConnectTimeout();
	}

	@Override
	public Object getContent() throws IOException {
		Object content;

		TransactionState ts = getTransactionState();

		try {
			content = wrappedConnection.getContent();
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		// Only a known length (0 or more) finishes the transaction here; an unknown length of -1
		// leaves reporting to the streams or to disconnect.
		int clen = wrappedConnection.getContentLength();
		if (clen >= 0) {

			ts = getTransactionState();
			if (!ts.isComplete()) {
				ts.setBytesReceived((long) clen);
				finishTransaction(ts);

			}
		}

		return content;
	}

	@Override
	public String getContentEncoding() {
		// Header accessors share one pattern: ensure the state exists, delegate, and leave
		// reporting to other paths.
		getTransactionState();
		String val = wrappedConnection.getContentEncoding();
		endTransaction();
		return val;
	}

	@Override
	public int getContentLength() {
		getTransactionState();
		int val = wrappedConnection.getContentLength();
		endTransaction();
		return val;
	}

	@Override
	public String getContentType() {
		getTransactionState();
		String val = wrappedConnection.getContentType();
		endTransaction();
		return val;
	}

	@Override
	public long getDate() {
		getTransactionState();
		long val = wrappedConnection.getDate();
		endTransaction();
		return val;
	}

	@Override
	public boolean getDefaultUseCaches() {
		return wrappedConnection.getDefaultUseCaches();
	}

	@Override
	public boolean getDoInput() {
		return wrappedConnection.getDoInput();
	}

	@Override
	public boolean getDoOutput() {
		return wrappedConnection.getDoOutput();
	}

	@Override
	public InputStream getErrorStream() {
		getTransactionState();

		try {
			// The error body is counted but gets no listener, so reading it never finishes the
			// transaction; if wrapping throws, the raw stream is returned.
			return new CountingInputStream(wrappedConnection.getErrorStream());
		} catch (Exception e) {
			// Fall back to the unwrapped stream.
		}

		return wrappedConnection.getErrorStream();
	}

	@Override
	public long getExpiration() {
		getTransactionState();
		long val = wrappedConnection.getExpiration();
		endTransaction();
		return val;
	}

	@Override
	public String getHeaderField(int pos) {
		getTransactionState();
		String val = wrappedConnection.getHeaderField(pos);
		endTransaction();
		return val;
	}

	@Override
	public String getHeaderField(String key) {
		getTransactionState();
		String val = wrappedConnection.getHeaderField(key);
		endTransaction();
		return val;
	}

	@Override
	public long getHeaderFieldDate(String field, long defaultValue) {
		getTransactionState();
		long val = wrappedConnection.getHeaderFieldDate(field, defaultValue);
		endTransaction();
		return val;
	}

	@Override
	public int getHeaderFieldInt(String field, int defaultValue) {
		getTransactionState();
		int val = wrappedConnection.getHeaderFieldInt(field, defaultValue);
		endTransaction();
		return val;
	}

	@Override
	public String getHeaderFieldKey(int posn) {
		getTransactionState();
		String val = wrappedConnection.getHeaderFieldKey(posn);
		endTransaction();
		return val;
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		getTransactionState();
		Map<String, List<String>> val = wrappedConnection.getHeaderFields();
		endTransaction();
		return val;
	}

	@Override
	public long getIfModifiedSince() {
		getTransactionState();
		long val = wrappedConnection.getIfModifiedSince();
		endTransaction();
		return val;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A final local copy lets the anonymous listener below reach the same state object.
		final TransactionState state = getTransactionState();

		CountingInputStream stream;
		try {
			stream = new CountingInputStream(wrappedConnection.getInputStream());
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		// At the end of the stream the listener stamps the end time and records the byte count and
		// captured body, then reports once.
		stream.addStreamCompleteListener(new StreamCompleteListener() {
			@Override
			public void streamComplete(StreamCompleteEvent e) {
				if (!state.isComplete()) {
					state.endTime = System.currentTimeMillis();
					state.setBytesReceived(e.getBytes());
					state.responseBody = e.getByteBuffer();

					finishTransaction(state);
				}
			}

			@Override
			public void streamError(StreamCompleteEvent e) {
				if (!state.isComplete()) {
					state.setBytesReceived(e.getBytes());
				}
				// handleError runs even when the state is already complete; it only completes it
				// if needed.
				handleError(e.getException());
			}
		});

		return stream;
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return wrappedConnection.getInstanceFollowRedirects();
	}

	@Override
	public long getLastModified() {
		getTransactionState();
		long val = wrappedConnection.getLastModified();
		endTransaction();
		return val;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		final TransactionState state = getTransactionState();
		StringBuilder reqHeader = new StringBuilder("");
		try {
			// Headers are captured again before the body is written; an empty result keeps
			// whatever connect captured earlier.
			appendRequestProperties(wrappedConnection, reqHeader);
			String headers = reqHeader.toString();
			if (!TextUtils.isEmpty(headers)) {
				state.requestHeaders = reqHeader.toString();
			}
		} catch (Exception e) {
		}

		CountingOutputStream stream;
		try {
			stream = new CountingOutputStream(wrappedConnection.getOutputStream());
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		stream.addStreamCompleteListener(new StreamCompleteListener() {
			@Override
			public void streamComplete(StreamCompleteEvent e) {
				// Finishing the request body only records its size and content; reporting waits
				// for the response side.
				if (!state.isComplete()) {
					final long len = e.getBytes();
					state.setBytesSent(len);

					state.requestBody = e.getByteBuffer();
				}
			}

			@Override
			public void streamError(StreamCompleteEvent e) {
				if (!state.isComplete()) {
					state.setBytesSent(e.getBytes());
				}
				handleError(e.getException());
			}
		});

		return stream;
	}

	@Override
	public Permission getPermission() throws IOException {
		return wrappedConnection.getPermission();
	}

	@Override
	public int getReadTimeout() {
		return wrappedConnection.getReadTimeout();
	}

	@Override
	public String getRequestMethod() {
		return wrappedConnection.getRequestMethod();
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return wrappedConnection.getRequestProperties();
	}

	@Override
	public String getRequestProperty(String field) {
		return wrappedConnection.getRequestProperty(field);
	}

	@Override
	public int getResponseCode() throws IOException {
		getTransactionState();

		int err;
		try {
			// A failure here is reported at once, so a request that never gets a response still
			// appears.
			err = wrappedConnection.getResponseCode();
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		endTransaction();
		ts.setStatusCode(err);
		return err;
	}

	@Override
	public String getResponseMessage() throws IOException {
		getTransactionState();

		String msg;
		try {
			msg = wrappedConnection.getResponseMessage();
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		endTransaction();
		return msg;
	}

	@Override
	public URL getURL() {
		return wrappedConnection.getURL();
	}

	@Override
	public boolean getUseCaches() {
		return wrappedConnection.getUseCaches();
	}

	@Override
	public void setAllowUserInteraction(boolean newValue) {
		wrappedConnection.setAllowUserInteraction(newValue);
	}

	@Override
	public void setChunkedStreamingMode(int chunklen) {
		wrappedConnection.setChunkedStreamingMode(chunklen);
	}

	@Override
	public void setConnectTimeout(int timeoutMillis) {
		wrappedConnection.setConnectTimeout(timeoutMillis);
	}

	@Override
	public void setDefaultUseCaches(boolean newValue) {
		wrappedConnection.setDefaultUseCaches(newValue);
	}

	@Override
	public void setDoInput(boolean newValue) {
		wrappedConnection.setDoInput(newValue);
	}

	@Override
	public void setDoOutput(boolean newValue) {
		wrappedConnection.setDoOutput(newValue);
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		wrappedConnection.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setIfModifiedSince(long newValue) {
		wrappedConnection.setIfModifiedSince(newValue);
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		wrappedConnection.setInstanceFollowRedirects(followRedirects);
	}

	@Override
	public void setReadTimeout(int timeoutMillis) {
		wrappedConnection.setReadTimeout(timeoutMillis);
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		TransactionState state = getTransactionState();

		try {
			wrappedConnection.setRequestMethod(method);
			// The wrapped connection is updated first, so an invalid method throws before the
			// state changes.
			ts.setRequestMethod(method);
			state.method = method;
		} catch (ProtocolException e) {
			handleError(e);
			throw e;
		}

	}

	@Override
	public void setRequestProperty(String field, String newValue) {
		try {
			requestHeaders.put(field, newValue);
		} catch (Exception e) {
		}
		wrappedConnection.setRequestProperty(field, newValue);
	}

	@Override
	public void setUseCaches(boolean newValue) {
		wrappedConnection.setUseCaches(newValue);
	}

	@Override
	public String toString() {
		return wrappedConnection.toString();
	}

	@Override
	public boolean usingProxy() {
		return wrappedConnection.usingProxy();
	}

	/**
	 * Reporting errors are only printed, so the caller still sees the original exception;
	 * completing the state afterwards keeps stream listeners and finishTransaction from reporting
	 * a second time.
	 */
	private void handleError(Exception e) {
		TransactionState ts = getTransactionState();
		try {
			reportTransaction(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// we do not want to record an additional error at a later time so go
		// ahead and set the transaction state as complete
		if (!ts.isComplete()) {
			ts.complete();
		}
	}

	/**
	 * Reports without an error unless the state is already complete, then marks it complete.
	 */
	private void finishTransaction(TransactionState state) {
		if (state != null && !state.isComplete()) {
			try {
				reportTransaction(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		state.complete();
	}

	/**
	 * Writes each response header as a name:value line and returns the characters of names and
	 * values. Positions 0 to size-1 of the header map are visited, and a null key, such as the
	 * status line's, is skipped. Example: Content-Type with text/html appends
	 * "Content-Type:text/html\n" and adds 12+9=21. Any exception ends the loop but keeps what was
	 * already appended.
	 */
	private static int appendResponseHeaders(HttpURLConnection conn, StringBuilder headerBuffer) {
		int len = 0;
		try {
			// 获取响应报头Header
			Map<String, List<String>> headers = conn.getHeaderFields();
			int size = headers.size();
			for (int i = 0; i < size; i++) {
				String headerName = conn.getHeaderFieldKey(i);
				String headerValue = conn.getHeaderField(i);
				if (headerName == null) {
					continue;
				}
				len += headerName.length();
				len += headerValue.length();
				headerBuffer.append(headerName);
				headerBuffer.append(":");
				headerBuffer.append(headerValue);
				headerBuffer.append("\n");
			}
		} catch (Exception e) {
		}
		return len;
	}

	private static int appendRequestProperties(HttpURLConnection conn, StringBuilder reqHeader) {
		int len = 0;
		try {
			Map<String, List<String>> headers = conn.getRequestProperties();
			for (String name : headers.keySet()) {
				len += name.length();
				String value = conn.getRequestProperty(name);
				len += value.length();
				reqHeader.append("\"");
				reqHeader.append(name);
				reqHeader.append("\"");
				reqHeader.append(":");
				reqHeader.append("\"");
				reqHeader.append(value);
				reqHeader.append("\"");
				reqHeader.append(",");
			}
		} catch (Exception e) {
		}

		return len;
	}

	@Override
	public Object getContent(Class[] types) throws IOException {
		Object content;
		getTransactionState();

		try {
			content = wrappedConnection.getContent(types);
		} catch (IOException e) {
			handleError(e);
			throw e;
		}

		// The state is touched but not reported, as with the header accessors.
		endTransaction();
		return content;
	}

	/**
	 * Same quoted "key":"value", format as appendRequestProperties, but read from the local map; a
	 * null or empty map appends nothing and returns 0.
	 */
	private static int appendHeaders(ConcurrentHashMap<String, String> headers, StringBuilder reqHeader) {
		int len = 0;
		if (headers != null && headers.size() > 0) {
			try {
				Set<Entry<String, String>> entrySet = headers.entrySet();
				for (Entry<String, String> entry : entrySet) {
					String key = entry.getKey();
					String value = entry.getValue();
					len += key.length();
					len += value.length();
					reqHeader.append("\"");
					reqHeader.append(key);
					reqHeader.append("\"");
					reqHeader.append(":");
					reqHeader.append("\"");
					reqHeader.append(value);
					reqHeader.append("\"");
					reqHeader.append(",");
				}
			} catch (Exception e) {
			}
		}
		return len;
	}

	/**
	 * Builds and sends one report while the state is not complete; it never marks the state
	 * complete itself, which its callers do.
	 */
	void reportTransaction(Exception e) {
		TransactionState ts = this.ts;
		if (!this.ts.isComplete()) {
			DclingCloudAgent agent = DclingCloudAgent.getInstance();
			// New trace and span ids are generated for each report and stored on the state as well
			// as sent.
			String traceid = agent.createTraceId(Long.valueOf(ts.startTime));
			String pspanid = newSpanId();
			String spanid = newSpanId();
			ts.traceId = traceid;
			ts.parentSpanId = pspanid;
			ts.spanId = spanid;

			long now = System.currentTimeMillis();
			long end = ts.endTime;
			// An unset end time (0 or below) becomes now, so the duration is measured up to the
			// moment of reporting.
			if (end <= 0L) {
				end = now;
			}
			int len = 0;
			StringBuilder reqHeader = new StringBuilder("");
			// Headers captured from the wrapped connection take priority; the local map is
			// serialised only when none were captured.
			if (TextUtils.isEmpty(ts.requestHeaders)) {
				appendHeaders(requestHeaders, reqHeader);
				ts.requestHeaders = reqHeader.toString();
			} else {
				reqHeader.append(ts.requestHeaders);
			}
			String url = wrappedConnection.getURL().toString();
			// len estimates the request size as URL characters plus header text plus bytes sent; a
			// 30-character URL, 20 characters of headers and 100 sent bytes give 150.
			len += url.length();
			URL urlObj;
			try {
				urlObj = new URL(url);
				String method = wrappedConnection.getRequestMethod();
				ts.setRequestMethod(method);
			} catch (Exception ex) {
				// If the URL cannot be parsed again, nothing is reported.
				return;
			}

			String domain = urlObj.getHost();
			String path = urlObj.getPath();
			String params = "";
			if (urlObj.getQuery() != null) {
				params = urlObj.getQuery();
			}

			len += reqHeader.length();
			len += this.ts.getBytesSent();
			StringBuilder respH = new StringBuilder("");
			appendResponseHeaders(wrappedConnection, respH);

			if (!TextUtils.isEmpty(respH.toString())) {
				this.ts.responseHeaders = respH.toString();
			}
			long respBytes = this.ts.getBytesReceived();
			// Response size is the response header text length plus the bytes received.
			long respLen = respH.length() + respBytes;

			NetInfors netInfors = Utils.getNetInfo(DclingCloudAgent.getContext());
			String netType = netInfors != null ? netInfors.netType : "";
			// -10000 remains when getResponseCode throws, for example after a connection failure.
			int statusCode = -10000;
			try {
				statusCode = wrappedConnection.getResponseCode();
			} catch (Exception e2) {
			}

			String errMsg = "";
			if (null != e) {
				errMsg = e.toString();
			}

			StringBuilder extInfo = new StringBuilder();
			String UAid = Utils.getUserId();
			String SID = agent.getSessionId();
			// The request header string and the ids are wrapped in braces; the id entries are
			// written as name:value without quotes.
			extInfo.append("{").append(ts.requestHeaders);
			extInfo.append(",");
			extInfo.append("Apptrace-UID").append(":").append(UAid);
			extInfo.append(",");
			extInfo.append("Apptrace-SID").append(":").append(SID);
			extInfo.append(",");
			extInfo.append("Apptrace-TraceId").append(":").append(traceid);
			extInfo.append(",");
			extInfo.append("Apptrace-pspanId").append(":").append(pspanid);
			extInfo.append(",");
			extInfo.append("Apptrace-spanId").append(":").append(spanid);
			extInfo.append(",");
			extInfo.append("pagentId").append(":").append(CommonBean.getInstance().getAppName());
			extInfo.append(",");
			extInfo.append("Apptrace-pAppName").append(":").append(CommonBean.getInstance().getAppName());
			extInfo.append(",");
			extInfo.append("Apptrace-pAppType").append(":").append(agent.appType);
			extInfo.append("}");

			String reqBody = this.ts.requestBody;
			String respBody = this.ts.responseBody;
			// The exception text is matched by name: timeouts give -1001 and host or connection
			// failures give -1002, replacing any code read above.
			if (errMsg.contains("SocketTimeoutException") || errMsg.contains("ConnectTimeoutException")) {
				statusCode = -1001;
			} else if (errMsg.contains("HttpHostConnectException") || errMsg.contains("UnknownHostException")) {
				statusCode = -1002;
			}
			if (this.ts.method.isEmpty() || this.ts.method.equals("")) {
				// Falls back to the wrapped connection's method when none was set through
				// setRequestMethod.
				this.ts.method = wrappedConnection.getRequestMethod();
			}

			//Security.
			if (!CommonBean.getInstance().isRequestBodyEnabled()) {
				reqBody = "";
			}

			// The response body is kept only when it is enabled overall and, for GET or POST, when
			// that method's own switch is also on.
			if (CommonBean.getInstance().isResponseBodyEnabled()) {
				if (!CommonBean.getInstance().isGetResponseBodyEnabled() && ts.getRequestMethod().equals("GET")) {
					respBody = "";
				}
				if (!CommonBean.getInstance().isPostResponseBodyEnabled() && ts.getRequestMethod().equals("POST")) {
					respBody = "";
				}
			} else {
				respBody = "";
			}
			//filter report data.
			if (CommonBean.getInstance().getIncludedPaths() != null && CommonBean.getInstance().getIncludedPaths().size() > 0) {
				List<String> tempReportStatusList = CommonBean.getInstance().getIncludedPaths();
				if (!tempReportStatusList.contains(path)) {
					return;
				}
			} else {
				if (CommonBean.getInstance().getExcludedPaths() != null && CommonBean.getInstance().getExcludedPaths().size() > 0) {
					List<String> tempReportStatusList = CommonBean.getInstance().getExcludedPaths();
					for (int i = 0; i < tempReportStatusList.size(); i++) {
						if (tempReportStatusList.get(i).equals(path)) {
							return;
						}
					}
				}
			}

			LogUtil.log("TraceSdk", "HttpURLConnection:" + url);
			// The start time is passed twice, and the duration and response size are narrowed to
			// int.
			agent.reportHttpTransaction(domain, path, url, ts.getRequestMethod(), netType, (int) (end - ts.startTime),
					(int) respLen, ts.startTime, ts.startTime, end, statusCode, len, params, reqBody, extInfo.toString(),
					respBody, errMsg, appKey, "n", traceid, pspanid, spanid);
		}
	}

	/**
	 * Creates an id for a span of the transaction
	 * 
	 * @return id the span id
	 */
	public String newSpanId() {
		String id = Utils.generateId();
		return id;
	}

	protected DCLHttpURLConnectionExtension(HttpURLConnection connection) {
		// The null URL is never used, because URL access goes to the wrapped connection.
		super(null);
		wrappedConnection = connection;
	}

}

/*
 * Wraps an Apache HttpClient response entity so the bytes read or written are counted into a
 * TransactionState and reported once the body finishes. getContent hands out one cached
 * CountingInputStream whose completion adds the byte count, stores the response body and calls
 * completeTransaction. writeTo counts through a CountingOutputStream instead. completeTransaction
 * calls reportTransaction before end(), because reporting does nothing once the transaction is
 * complete. reportTransaction applies CommonBean collection flags and include/exclude path lists
 * before handing everything to DclingCloudAgent.reportHttp.
 */
package com.selredex.apptrace.sdk;

import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.utils.LogUtil;
import com.selredex.apptrace.sdk.utils.TransactionStateUtil;
import com.selredex.apptrace.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class HttpResponseEntityExtension implements HttpEntity, StreamCompleteListener {
	private HttpEntity delegate;
	private TransactionState transaction;

	/**
	 * Created on the first getContent call and reused afterwards, so the listener is registered
	 * only once.
	 */
	private CountingInputStream countingStream;
	/**
	 * When zero or more, this value replaces the counted stream length as the received byte count.
	 */
	private long startOffset;

	HttpResponseEntityExtension(final HttpEntity delegate, long startOffset, final TransactionState transaction) {
		this.delegate = delegate;
		this.transaction = transaction;
		this.startOffset = startOffset;
	}

	@Override
	public boolean isRepeatable() {
		return this.delegate.isRepeatable();
	}

	@Override
	public boolean isChunked() {
		return this.delegate.isChunked();
	}

	@Override
	public boolean isStreaming() {
		return this.delegate.isStreaming();
	}

	@Override
	public long getContentLength() {
		return this.delegate.getContentLength();
	}

	@Override
	public void onStreamComplete(StreamCompleteEvent e) {

		StreamCompleteListenerSource source = (StreamCompleteListenerSource) e.getSource();
		source.removeStreamCompleteListener(this);
		if (!this.transaction.isComplete()) {

			// Example: with startOffset 500 and 1200 bytes read, 500 is added; with startOffset
			// -1, 1200 is added.
			if (startOffset >= 0)
			{
				this.addBytes((int) startOffset);
				transaction.responseBody = e.getByteBuffer();
			} else {
				this.addBytes((int) e.getBytes());
				transaction.responseBody = e.getByteBuffer();
			}

			this.completeTransaction(this.transaction);

		}

	}

	@Override
	public void onStreamError(StreamCompleteEvent e) {
		StreamCompleteListenerSource source = (StreamCompleteListenerSource) e.getSource();
		source.removeStreamCompleteListener(this);
		// Records the error and partial bytes but neither ends nor reports the transaction.
		TransactionStateUtil.setErrorMessage(this.transaction, e.getException());
		if (!this.transaction.isComplete()) {
			this.addBytes((int) e.getBytes());
		}
	}

	@Override
	public void consumeContent() throws IOException {
		try {
			this.delegate.consumeContent();
		} catch (IOException ex) {
			this.recordError(ex);
			throw ex;
		}
	}

	@Override
	public InputStream getContent() throws IOException {
		if (this.countingStream != null) {
			return this.countingStream;
		}

		InputStream is = null;

		try {
			is = this.delegate.getContent();
			this.countingStream = new CountingInputStream(is);
			this.countingStream.addStreamCompleteListener(this);
			return this.countingStream;
		} catch (IOException ex) {
			this.recordError(ex);
			throw ex;
		}
	}

	@Override
	public Header getContentType() {
		return this.delegate.getContentType();
	}

	@Override
	public Header getContentEncoding() {
		return this.delegate.getContentEncoding();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// On a completed transaction the body is written through uncounted.
		if (!this.transaction.isComplete()) {
			CountingOutputStream os = null;

			try {
				os = new CountingOutputStream(outstream);
				this.delegate.writeTo(os);
			} catch (IOException ex) {
				if (os != null) {
					this.recordFailure(ex, os.getCount());
				}

				ex.printStackTrace();
				throw ex;
			}

			if (!this.transaction.isComplete()) {
				// Here bytesReceived is overwritten, whereas onStreamComplete adds to the existing
				// value.
				if (this.startOffset >= 0) {
					this.transaction.setBytesReceived(this.startOffset);
				} else {
					this.transaction.setBytesReceived(os.getCount());
				}

				this.completeTransaction(this.transaction);
			}
		} else {
			this.delegate.writeTo(outstream);
		}

	}

	private void recordError(Exception ex) {
		this.recordFailure(ex, null);
	}

	/**
	 * An exception from reporting is printed and swallowed so end() still runs.
	 */
	private void completeTransaction(TransactionState ts) {
		if ((ts != null) && !ts.isComplete()) {
			try {
				reportTransaction(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ts.end();
	}

	/**
	 * Error text is always set; the byte count is added and end() is called only on a still-open
	 * transaction, and this path does not report it.
	 */
	private void recordFailure(Exception ex, Long bytesReceived) {
		TransactionStateUtil.setErrorMessage(this.transaction, ex);
		if (!this.transaction.isComplete()) {
			if (bytesReceived != null) {
				this.addBytes(bytesReceived.intValue());
			}
			this.transaction.end();
		}

	}

	/**
	 * Returns without reporting when the transaction is complete, the URL does not parse, or the
	 * path filters reject it.
	 */
	void reportTransaction(Exception e) {

		if (!this.transaction.isComplete()) {
			long connectTime = System.currentTimeMillis();
			String url = this.transaction.getUrl();
			this.transaction.getUrl().length();

			String pln = "";

			String qs = "";
			// -1001 when errorMessage names a socket or connect timeout, -1002 for a host
			// connection failure, otherwise the HTTP status code.
			int ec;

			URL geturl = null;

			try {
				geturl = new URL(url);
			} catch (Exception e2) {
				return;
			}

			String htm = geturl.getHost();
			String path = geturl.getPath();
			if (geturl.getQuery() != null) {
				qs = geturl.getQuery();
			}
			long rs = this.transaction.getBytesReceived();

			// Network type name, left empty when no network info is available.
			NetInfors netinf = Utils.getNetInfo(DclingCloudAgent.getContext());
			if (netinf != null) {
				pln = netinf.typeName;
			}

			// 头的内容
			String requestHTTPHeaders = this.transaction.requestHeaders;
			// 应答头的内容
			String responseHeaders = this.transaction.responseHeaders;
			// 应答包体
			String responseData = "";
			// 超时
			if (transaction.errorMessage.contains("SocketTimeoutException") || transaction.errorMessage.contains("ConnectTimeoutException")) {
				ec = -1001;
			} else if (transaction.errorMessage.contains("HttpHostConnectException")) {
				ec = -1002;
			} else {
				ec = transaction.getStatusCode();
			}

			// Headers are sent only if collection is on; the body is sent only if body collection
			// is on and not disabled for a GET or POST request.
			if (!CommonBean.getInstance().isCollectResponseHeaders()) {
				responseHeaders = "";
			}
			if (CommonBean.getInstance().isCollectResponseBody()) {
				responseData = this.transaction.responseBody;
				if (!CommonBean.getInstance().isCollectGetBody() && this.transaction.getHttpMethod().equals("GET")) {
					responseData = "";
				}
				if (!CommonBean.getInstance().isCollectPostBody() && this.transaction.getHttpMethod().equals("POST")) {
					responseData = "";
				}
			} else {
				responseData = "";
			}
			// A non-empty include list takes precedence and the exclude list is then ignored;
			// matching is exact string equality, so "/a/" does not match "/a".
			if (CommonBean.getInstance().getIncludePaths() != null && CommonBean.getInstance().getIncludePaths().size() > 0) {
				List<String> list = CommonBean.getInstance().getIncludePaths();
				boolean included = false;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).equals(path)) {
						included = true;
					}

				}
				if (!included) {
					return;
				}
			} else {
				if (CommonBean.getInstance().getExcludePaths() != null && CommonBean.getInstance().getExcludePaths().size() > 0) {
					List<String> list = CommonBean.getInstance().getExcludePaths();

					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).equals(path)) {

							return;
						}

					}

				}
			}
			// Drops the trailing character and wraps the rest in braces, e.g. "a:1," becomes
			// "{a:1}"; an empty string throws here, which completeTransaction catches and prints,
			// so nothing is reported.
			requestHTTPHeaders = "{" + requestHTTPHeaders.substring(0, requestHTTPHeaders.length() - 1) + "}";
			LogUtil.info("TraceAgent", "HttpClient:" + url);
			// Duration is the milliseconds from startTime to now, cast to int.
			DclingCloudAgent.getInstance().reportHttp(htm, path, url, this.transaction.getHttpMethod(), pln, (int) (connectTime - this.transaction.startTime),
					(int) rs, this.transaction.startTime, this.transaction.startTime, connectTime, ec, (int) this.transaction.getBytesSent(), qs,
					responseHeaders, requestHTTPHeaders, responseData, transaction.errorMessage, transaction.errorDetail, "n",
					transaction.extraInfo, transaction.extraTag, transaction.extraData);
		}

	}

	/**
	 * Accumulates onto the existing received count; the long values are narrowed to int by callers
	 * before reaching here.
	 */
	void addBytes(int count) {

		long bytes = this.transaction.getBytesReceived();
		this.transaction.setBytesReceived(bytes + count);
	}
}

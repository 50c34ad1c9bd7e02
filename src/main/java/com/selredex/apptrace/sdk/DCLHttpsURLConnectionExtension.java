/*
 * Wraps an existing HttpsURLConnection, forwards the overridden calls to it, and records one
 * TransactionState per connection for network tracing. Data is captured while it can still be
 * read: request headers before connect or getOutputStream, and byte counts and bodies through
 * counting streams whose listeners fire on completion or error. A report is triggered when a
 * response stream finishes, when content of known length is fetched, on disconnect, or when an I/O
 * error is recorded. sendTransactionReport then builds trace ids, sizes, timing and a status code,
 * applies the body and path filters from CommonBean, and passes the result to
 * DclingCloudAgent.reportHttpRequest.
 */
package com.selredex.apptrace.sdk;

import android.text.TextUtils;

import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.utils.LogUtil;
import com.selredex.apptrace.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Extends HttpsURLConnection so it can be used wherever one is expected. The superclass is built
 * with a null URL, so the overridden methods answer from the wrapped connection instead.
 */
public class DCLHttpsURLConnectionExtension extends javax.net.ssl.HttpsURLConnection{

  /**
   * Created on first use by getTransaction. Methods that later read this field directly call
   * getTransaction first, so the field is non-null by then.
   */
  private TransactionState transaction;
  private HttpsURLConnection connection;
  /**
   * Copies of headers set through this wrapper. sendTransactionReport falls back to them when no
   * header text was captured from the delegate.
   */
  private ConcurrentHashMap<String, String> requestHeaders = new ConcurrentHashMap<String, String>();
  /**
   * Passed unchanged as the tag argument of reportHttpRequest; nothing in this class assigns it.
   */
  String tag;


  /**
   * Ensures the transaction exists and queries isComplete; the returned value is not used.
   */
  private void checkTransactionState() {
    getTransaction().isComplete();
  }

  private TransactionState getTransaction() {
    if(transaction == null)
      transaction = new TransactionState();

    return transaction;
  }


  @Override
  public void addRequestProperty(String field, String newValue) {
    try {
      // ConcurrentHashMap throws NullPointerException for null keys or values, so the put is
      // guarded and the delegate still receives the header.
      requestHeaders.put(field,newValue);
    }catch (Exception e){

    }

    connection.addRequestProperty(field, newValue);

  }

  @Override
  public void connect() throws IOException {
    // Called for its side effect: the field is created here so the next block can dereference
    // transaction.
    TransactionState state = getTransaction();
    try {
      // URLConnection throws IllegalStateException when request properties are read after
      // connecting, so the header text is captured before the delegate connects; any failure just
      // leaves it unset.
      StringBuilder stringBuilder = new StringBuilder("");
      int requsetProperty =  appendRequestProperties(connection, stringBuilder);
      transaction.requestHeaderText = stringBuilder.toString();
    }catch (Exception e){

    }
    try {
      connection.connect();
    } catch (IOException e) {
      // The error is reported and the transaction ended before the exception reaches the caller.
      recordException(e);
      throw e;
    }
  }

  @Override
  public void disconnect() {
    // The report is sent before the delegate disconnects because sendTransactionReport still reads
    // the response code and headers from it.
    if(transaction != null && !transaction.isComplete()) {
      reportTransaction(transaction);
    }

    connection.disconnect();
  }

  @Override
  public boolean getAllowUserInteraction() {
    return connection.getAllowUserInteraction();
  }

  @Override
  public String getCipherSuite() {
    return connection.getCipherSuite();
  }

  @Override
  public int getConnectTimeout() {
    return connection.getConnectTimeout();
  }

  @Override
  public Object getContent() throws IOException {
    Object ret = null;
    TransactionState state = getTransaction();
    try {
      ret = connection.getContent();
    } catch (IOException e) {
      recordException(e);
      throw e;
    }

    // getContentLength returns -1 when the length is unknown, and then no byte count is set and no
    // report is sent here; a 512-byte body records 512 and reports.
    int count = connection.getContentLength();

    if(count >= 0) {
      state = getTransaction();
      if (!state.isComplete()) {
        state.setBytesReceived((long) count);
        reportTransaction(state);
      }
    }

    return ret;
  }

  @Override
  public String getContentEncoding() {
    String ret = null;
    TransactionState state = getTransaction();
    ret = connection.getContentEncoding();
    checkTransactionState();

    return ret;
  }

  @Override
  public int getContentLength() {
    int ret = 0;
    TransactionState state = getTransaction();
    ret = connection.getContentLength();
    checkTransactionState();

    return ret;
  }

  @Override
  public String getContentType() {
    String ret = null;
    TransactionState state = getTransaction();
    ret = connection.getContentType();
    checkTransactionState();

    return ret;
  }

  @Override
  public long getDate() {
    long ret = 0;
    TransactionState state = getTransaction();
    ret = connection.getDate();
    checkTransactionState();

    return ret;
  }

  @Override
  public boolean getDefaultUseCaches() {
    return connection.getDefaultUseCaches();
  }

  @Override
  public boolean getDoInput() {
    return connection.getDoInput();
  }

  @Override
  public boolean getDoOutput() {
    return connection.getDoOutput();
  }

  @Override
  public InputStream getErrorStream() {
    TransactionState state = getTransaction();
    InputStream ins;

    try {
      // The error stream is counted but has no listener attached, so reading it never triggers a
      // report; if the wrapper cannot be built, the raw stream is returned instead.
      ins = new CountingInputStream(connection.getErrorStream());
    } catch (Exception e) {
      return connection.getErrorStream();
    }

    return ins;
  }

  @Override
  public long getExpiration() {
    long ret = 0;
    TransactionState state = getTransaction();
    ret = connection.getExpiration();
    checkTransactionState();

    return ret;
  }

  @Override
  public String getHeaderField(int i) {
    String ret;
    TransactionState state = getTransaction();
    ret = connection.getHeaderField(i);
    checkTransactionState();

    return ret;
  }

  @Override
  public long getHeaderFieldDate(String s, long l) {
    TransactionState state = getTransaction();
    long ret;
    ret = connection.getHeaderFieldDate(s, l);

    checkTransactionState();

    return ret;
  }

  @Override
  public int getHeaderFieldInt(String s, int i) {
    TransactionState state = getTransaction();
    int ret;
    ret = connection.getHeaderFieldInt(s, i);

    checkTransactionState();

    return ret;
  }

  @Override
  public String getHeaderFieldKey(int i) {
    String ret = null;
    TransactionState state = getTransaction();
    ret = connection.getHeaderFieldKey(i);
    checkTransactionState();

    return ret;
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    Map<String, List<String>> ret = null;
    TransactionState state = getTransaction();
    ret = connection.getHeaderFields();
    checkTransactionState();

    return ret;
  }

  @Override
  public HostnameVerifier getHostnameVerifier() {
    return connection.getHostnameVerifier();
  }

  @Override
  public long getIfModifiedSince() {
    long ret = 0;
    TransactionState state = getTransaction();
    ret = connection.getIfModifiedSince();
    checkTransactionState();

    return ret;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    CountingInputStream ins;
    // Final so the anonymous listener can capture it; the listener reports on this same
    // transaction whenever the stream later completes.
    final TransactionState state = getTransaction();
    try {
      ins = new CountingInputStream(connection.getInputStream());
    } catch (IOException e) {
      recordException(e);
      throw e;
    }

    ins.addStreamCompleteListener(new StreamCompleteListener() {
      @Override
      public void onStreamComplete(StreamCompleteEvent e) {
        // On normal end of the stream, the end time, byte count and buffered body are stored
        // before the transaction is reported and ended.
        if (!state.isComplete()) {
          state.endTime = System.currentTimeMillis();
          state.setBytesReceived(e.getBytes());
          state.responseBody = e.getByteBuffer();
          reportTransaction(state);
        }
      }
      @Override
      public void onStreamError(StreamCompleteEvent e) {
        // On a read error only the partial byte count is kept; recordException then reports with
        // the exception and ends the transaction.
        if (!state.isComplete()) {
          state.setBytesReceived(e.getBytes());
        }
        recordException(e.getException());
      }
    });

    return ins;
  }

  @Override
  public boolean getInstanceFollowRedirects() {
    return connection.getInstanceFollowRedirects();
  }

  @Override
  public long getLastModified() {
    TransactionState state = getTransaction();
    long ret;
    ret = connection.getLastModified();
    checkTransactionState();

    return ret;
  }

  @Override
  public Certificate[] getLocalCertificates() {
    return connection.getLocalCertificates();
  }

  @Override
  public Principal getLocalPrincipal() {
    return connection.getLocalPrincipal();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    CountingOutputStream out;
    final TransactionState state = getTransaction();
    try {
      // Headers are captured before the delegate opens its output stream, since that connects it.
      // An empty result keeps any header text stored by an earlier connect.
      StringBuilder stringBuilder = new StringBuilder("");
      int requsetProperty =  appendRequestProperties(connection, stringBuilder);
      if(!TextUtils.isEmpty(stringBuilder.toString())){
        state.requestHeaderText =stringBuilder.toString();
      }
    }catch (Exception e){

    }
    try {
      out = new CountingOutputStream(connection.getOutputStream());
    } catch (IOException e) {
      recordException(e);
      throw e;
    }

    out.addStreamCompleteListener(new StreamCompleteListener() {
      @Override
      public void onStreamComplete(StreamCompleteEvent e) {
        // Completing the upload stream stores the sent bytes and request body but does not report.
        // The report comes later from the response side, disconnect or an error.
        if (!state.isComplete()) {
          long count = e.getBytes();
          state.setBytesSent(count);
          state.requestBody = e.getByteBuffer();
        }
      }
      @Override
      public void onStreamError(StreamCompleteEvent e) {
        if (!state.isComplete()) {
          state.setBytesSent(e.getBytes());
        }
        recordException(e.getException());
      }
    });

    return out;
  }

  @Override
  public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
    return connection.getPeerPrincipal();
  }

  @Override
  public Permission getPermission() throws IOException {
    return connection.getPermission();
  }

  @Override
  public int getReadTimeout() {
    return connection.getReadTimeout();
  }

  @Override
  public String getRequestMethod() {
    return connection.getRequestMethod();
  }

  @Override
  public Map<String, List<String>> getRequestProperties() {
    return connection.getRequestProperties();
  }

  @Override
  public String getRequestProperty(String s) {
    return connection.getRequestProperty(s);
  }

  @Override
  public int getResponseCode() throws IOException {
    int responseCode = 0;
    TransactionState state = getTransaction();
    try {
      responseCode = connection.getResponseCode();
    } catch (IOException e) {
      recordException(e);
      throw e;
    }

    // The status code is stored only after the delegate returned it; a failure is reported and
    // rethrown instead.
    checkTransactionState();
    transaction.setStatusCode(responseCode);

    return responseCode;
  }

  @Override
  public String getResponseMessage() throws IOException {
    String ret = null;
    TransactionState state = getTransaction();
    try {
      ret = connection.getResponseMessage();
    } catch (IOException e) {
      recordException(e);
      throw e;
    }
    checkTransactionState();

    return ret;
  }

  @Override
  public SSLSocketFactory getSSLSocketFactory() {
    return connection.getSSLSocketFactory();
  }

  @Override
  public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
    Certificate[] ret = null;
    try {
      ret = connection.getServerCertificates();
    } catch (SSLPeerUnverifiedException e) {
      recordException(e);
      throw e;
    }

    return ret;
  }

  @Override
  public URL getURL() {
    return connection.getURL();
  }

  @Override
  public boolean getUseCaches() {
    return connection.getUseCaches();
  }

  @Override
  public void setAllowUserInteraction(boolean newValue) {
    connection.setAllowUserInteraction(newValue);
  }

  @Override
  public void setChunkedStreamingMode(int chunkLength) {
    connection.setChunkedStreamingMode(chunkLength);
  }

  @Override
  public void setConnectTimeout(int timeoutMillis) {
    connection.setConnectTimeout(timeoutMillis);
  }

  @Override
  public void setDefaultUseCaches(boolean newValue) {
    connection.setDefaultUseCaches(newValue);
  }

  @Override
  public void setDoInput(boolean newValue) {
    connection.setDoInput(newValue);
  }

  @Override
  public void setDoOutput(boolean newValue) {
    connection.setDoOutput(newValue);
  }

  @Override
  public void setFixedLengthStreamingMode(int contentLength) {
    connection.setFixedLengthStreamingMode(contentLength);
  }

  @Override
  public void setHostnameVerifier(HostnameVerifier v) {
    connection.setHostnameVerifier(v);
  }

  @Override
  public void setIfModifiedSince(long newValue) {
    connection.setIfModifiedSince(newValue);
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    connection.setInstanceFollowRedirects(followRedirects);
  }

  @Override
  public void setReadTimeout(int timeoutMillis) {
    connection.setReadTimeout(timeoutMillis);
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    TransactionState state = getTransaction();
    try {
      // The method is recorded only if the delegate accepts it; an invalid method raises
      // ProtocolException, which is reported and rethrown.
      connection.setRequestMethod(method);
      transaction.setHttpMethod(method);
      transaction.requestMethod = method;
    } catch (ProtocolException e) {
      recordException(e);
      throw e;
    }
  }

  @Override
  public void setRequestProperty(String field, String newValue) {
    try {
      requestHeaders.put(field,newValue);
    }catch (Exception e){

    }
    connection.setRequestProperty(field, newValue);
  }

  @Override
  public void setSSLSocketFactory(SSLSocketFactory sf) {
    connection.setSSLSocketFactory(sf);
  }

  @Override
  public void setUseCaches(boolean newValue) {
    connection.setUseCaches(newValue);
  }

  @Override
  public String toString() {
    return connection.toString();
  }

  @Override
  public boolean usingProxy() {
    return connection.usingProxy();
  }

  /**
   * Reports with the exception first and prints any reporting failure rather than propagating it,
   * so the caller's original exception is the one thrown. It then ends the transaction if it is
   * not yet complete.
   */
  private void recordException(Exception e){
    TransactionState state = getTransaction();
    try {
      sendTransactionReport(e);
    }catch (Exception ex){
      ex.printStackTrace();
    }
    if(!state.isComplete()){
      state.end();
    }
  }


  /**
   * Reports without an exception when the transaction is not yet complete, then ends it.
   */
  private void reportTransaction(TransactionState txState) {
    if(txState != null && !txState.isComplete()) {
      try {
        sendTransactionReport(null);
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    txState.end();
  }

  @Override
  public String getHeaderField(String field) {
    String value = "";
    TransactionState state = getTransaction();
    value = connection.getHeaderField(field);
    checkTransactionState();
    return value;
  }

  /**
   * Reads response headers by index and writes each as a key:value line, returning the summed key
   * and value lengths. Entries with a null key, such as the status line, are skipped. For example,
   * Content-Type with text/html appends Content-Type:text/html plus a newline and adds 12 + 9 =
   * 21. An exception stops the loop and keeps the total so far.
   */
  private static int appendHeaderFields(HttpsURLConnection connection, StringBuilder stringBuilder) {
    int requsetSize = 0;
    try {
      int size = connection.getHeaderFields().size();
      for (int i = 0; i < size; i++) {
        String headerFieldKey = connection.getHeaderFieldKey(i);
        if (headerFieldKey == null) continue;
        String headerFieldValue = connection.getHeaderField(i);
        requsetSize += headerFieldKey.length() + headerFieldValue.length();
        stringBuilder.append(headerFieldKey);
        stringBuilder.append(":");
        stringBuilder.append(headerFieldValue);
        stringBuilder.append("\n");
      }
    } catch (Exception e) {

    }
    return requsetSize;
  }

  //拼接请求头，返回其大小
  private static int appendRequestProperties(HttpsURLConnection connection, StringBuilder stringBuilder) {
    int size = 0;
    try {
      for (String key : connection.getRequestProperties().keySet()) {
        size += key.length();
        String value = connection.getRequestProperty(key);
        size += value.length();
        stringBuilder.append("\"");
        stringBuilder.append(key);
        stringBuilder.append("\"");
        stringBuilder.append(":");
        stringBuilder.append("\"");
        stringBuilder.append(value);
        stringBuilder.append("\"");
        stringBuilder.append(",");
      }
    } catch (Exception e) {

    }

    return size;
  }

  @Override
  public Object getContent(Class[] types) throws IOException {
    Object ret = null;
    TransactionState state = getTransaction();
    try {
      ret = connection.getContent(types);
    } catch (IOException e) {
      recordException(e);
      throw e;
    }

    checkTransactionState();

    return ret;
  }


  //拼接已记录的请求头，返回其大小
  private static int appendHeaderMap( ConcurrentHashMap<String,String> headerMap,StringBuilder stringBuilder) {
    // Uses the same quoted format as appendRequestProperties; a null or empty map appends nothing
    // and returns 0.
    int size = 0;
    if(headerMap != null && headerMap.size() > 0) {
      try {
        for (Map.Entry<String, String> header : headerMap.entrySet()) {
          String key = header.getKey();
          String value = header.getValue();
          size += key.length() + value.length();
          stringBuilder.append("\"");
          stringBuilder.append(key);
          stringBuilder.append("\"");
          stringBuilder.append(":");
          stringBuilder.append("\"");
          stringBuilder.append(value);
          stringBuilder.append("\"");
          stringBuilder.append(",");
        }
      }catch (Exception e){

      }
    }
    return size;
  }


  /**
   * Builds and sends one report for the current transaction if it is not complete. It returns
   * without reporting when the URL cannot be parsed or the path fails the upload or exclusion
   * list.
   */
  void sendTransactionReport(Exception ex) {
    if (!transaction.isComplete()) {

      // Fresh trace, parent span and span ids are generated for each report and stored on the
      // transaction before any filtering.
      String traceId = DclingCloudAgent.getInstance().createTraceId(transaction.startTime);
      String pspanId = generateSpanId();
      String spanId = generateSpanId();

      transaction.traceId = traceId;
      transaction.parentSpanId = pspanId;
      transaction.spanId = spanId;

      long responsendTime = System.currentTimeMillis();
      // The end of the timed interval is the recorded endTime, or the current time when none was
      // set; with startTime 1000 and endTime 1250 the reported duration is 250 ms.
      long statrtTime = (transaction.endTime <= 0) ? responsendTime : transaction.endTime;
      StringBuilder stringBuilder = new StringBuilder("");

      // Prefers header text captured from the delegate and falls back to the headers recorded by
      // this wrapper, storing that fallback for the payload built below.
      if(TextUtils.isEmpty(transaction.requestHeaderText)){
        appendHeaderMap(this.requestHeaders,stringBuilder);
        transaction.requestHeaderText = stringBuilder.toString();
      }else {
        stringBuilder.append(transaction.requestHeaderText);
      }

      String url = connection.getURL().toString();

      //URL的大小
      int urlSize = url.length();

      String hostName = "";
      String path = "";
      String query = "";
      URL url_real = null;

      try {
        // A parsing failure abandons the whole report, although the ids above were already
        // assigned.
        url_real = new URL(url);
        transaction.setHttpMethod(connection.getRequestMethod());
      }catch (Exception e){
        return;
      }


      hostName = url_real.getHost();//hostname
      path = url_real.getPath();//path
      query = (url_real.getQuery() != null) ? url_real.getQuery() : "";//query

      // Upload volume is URL length plus header text length plus bytes sent, for example 30 + 40 +
      // 100 = 170.
      int httpsFlow = (int) (urlSize+stringBuilder.length() + transaction.getBytesSent());

      StringBuilder stringBuilder1 = new StringBuilder("");
      int responsesize = appendHeaderFields(this.connection, stringBuilder1);

      if(!TextUtils.isEmpty(stringBuilder1.toString())){
        transaction.responseHeaderText = stringBuilder1.toString();
      }

      // Download volume is bytes received plus the length of the response header text.
      long reqDataLen = transaction.getBytesReceived() + stringBuilder1.length();
      NetInfors netInfors = Utils.getNetInfo(DclingCloudAgent.getContext());
      String mobileNetType = "";
      if (null != netInfors) {
        mobileNetType = netInfors.netType;
      }

      // Kept as the code when the delegate cannot provide a response code.
      int code = -10000;

      try {
        code = this.connection.getResponseCode();
      }catch (Exception e){

      }

      // The exception message, when present, becomes the status line and drives the code overrides
      // below; a plain completion leaves it empty.
      String statusLine = "";

      // 返回连接状态
      if (null != ex && null != ex.getMessage()) {
        statusLine = ex.getMessage();
      } else {
        statusLine = "";
      }

      /**
       * 埋点使用信息
       */
      String resdata = "{" + transaction.requestHeaderText +
              ",Apptrace-UID:" + Utils.getUid() + ",Apptrace-SID:" + DclingCloudAgent.getInstance().getSessionId()
              +",Apptrace-TraceId:"+traceId+",Apptrace-pspanId:"+pspanId+",Apptrace-spanId:"+spanId
              +",pagentId:"+ CommonBean.getInstance().getAgentId()
              +",Apptrace-pAppName:"+ CommonBean.getInstance().getAgentId()
              +",Apptrace-pAppType:"+DclingCloudAgent.getInstance().appType
              + "}";

      String requestData = transaction.requestBody;

      String responseData = transaction.responseBody;

      String status_line = statusLine;


      // The code is overridden by exception names found in the message: a timeout gives -1001, and
      // a refused connection or unknown host gives -1002. A message containing
      // UnknownHostException therefore reports -1002 even if a response code was read.
      if(status_line.contains("SocketTimeoutException")
              || status_line.contains("ConnectTimeoutException")){
        code = -1001;
      }else if(status_line.contains("HttpHostConnectException")
              || status_line.contains("UnknownHostException")){
        code = -1002;
      }

      // Falls back to the delegate's method when none was recorded through setRequestMethod.
      if(transaction.requestMethod.isEmpty() || transaction.requestMethod.equals("")){
        transaction.requestMethod = this.connection.getRequestMethod();
      }


      // Body uploads follow CommonBean flags; the response body is also cleared for GET or POST
      // when their own flag is off.
      if(!CommonBean.getInstance().isUploadRequestBody()){
        requestData = "";
      }

      /**
       * 是否上传body
       */
      if(!CommonBean.getInstance().isUploadResponseBody()){
        responseData = "";
      }else {
        if(!CommonBean.getInstance().isUploadGetResponseBody() && transaction.requestMethod.equals("GET")){
          responseData = "";
        }
        if(!CommonBean.getInstance().isUploadPostResponseBody() &&transaction.requestMethod.equals("POST")){
          responseData = "";
        }
      }


      /**
       * 按路径筛选：有上传列表时只上报其中的路径，否则跳过排除列表中的路径
       */
      if(CommonBean.getInstance().getUploadPaths() != null && CommonBean.getInstance().getUploadPaths().size()>0){
        // Matching is exact string equality against URL.getPath(). With the list holding
        // /api/login, a request to /api/login?x=1 matches because the query is not part of the
        // path, while /api/login/ does not.
        List<String> uploadPath =  CommonBean.getInstance().getUploadPaths();
        int result = 0;
        for(int i = 0;i<uploadPath.size();i++){
          if(!uploadPath.get(i).equals(path))
            continue;
          else
            result++;
        }
        if(result == 0){
          return;
        }
      }else if(CommonBean.getInstance().getExcludedPaths() != null && CommonBean.getInstance().getExcludedPaths().size() > 0){
        List<String> weedoutPath = CommonBean.getInstance().getExcludedPaths();
        for(int i = 0;i<weedoutPath.size();i++){
          if(weedoutPath.get(i).equals(path))
            return;
        }
      }


      LogUtil.info("NetTrace","HttpsURLConnection:"+url);

      // Both the request and response time arguments receive startTime, while the elapsed time and
      // end time use the value chosen above.
      DclingCloudAgent.getInstance().reportHttpRequest(hostName, path, url, transaction.getHttpMethod(), mobileNetType
              , (int)(statrtTime - transaction.startTime),(int)reqDataLen, transaction.startTime , transaction.startTime, statrtTime,
              code, httpsFlow,query, requestData, resdata, responseData, status_line ,tag,"n",traceId,pspanId,spanId);

    }
  }



  /**
   * Called twice per report, once for the parent span id and once for the span id.
   */
  public String generateSpanId(){
      return Utils.createId();
  }

  /**
   * Passing null gives the superclass no URL; the wrapped connection supplies the URL and settings
   * through the overrides.
   */
  protected DCLHttpsURLConnectionExtension(HttpsURLConnection connection) {
    super(null);
    this.connection = connection;
  }

}

/*
 * Fetches one GlideUrl over OkHttp as a Glide DataFetcher. loadData builds the request and runs it
 * synchronously on the calling Glide thread, then hands back the body stream. cancel aborts the
 * call in flight, and cleanup closes whatever loadData opened. The call, stream and responseBody
 * fields carry state from loadData to cancel and cleanup, so one instance serves a single load.
 */
package com.bramero.vwechat.common.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * Set in loadData and null until then, which cancel checks for.
     */
    Call call = null;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void cleanup() {
        // Either field may be null if loadData failed or never ran; each close is tried on its own
        // and its failure is ignored.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (Exception ignored) {
            }
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void loadData(@NonNull Priority priority,
                         @NonNull DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        // Copies every header attached to the GlideUrl onto the OkHttp request.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();

        call = client.newCall(request);

        Response response = null;
        try {
            // Blocking execute; a cancel() from another thread makes it throw, and that is
            // reported as a load failure.
            response = call.execute();
        } catch (IOException e) {
            callback.onLoadFailed(e);
            return;
        }

        // Stored before the status check so that cleanup also closes the body of an unsuccessful
        // response.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            callback.onLoadFailed(new HttpException ("Request failed with code: " + response.code()));
            return;
        }

        long contentLength = responseBody.contentLength();
        // ContentLengthInputStream checks the bytes read against the declared length, so a
        // truncated download fails instead of decoding partially; OkHttp reports -1 when the
        // length is unknown.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        callback.onDataReady(stream);
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came over the network, which its disk cache strategy uses
        // when deciding what to cache.
        return DataSource.REMOTE;
    }
}

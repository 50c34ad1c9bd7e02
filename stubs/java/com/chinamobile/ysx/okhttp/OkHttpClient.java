package com.chinamobile.ysx.okhttp;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (OkHttpClient): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public final class OkHttpClient {
    private final okhttp3.OkHttpClient client;

    private OkHttpClient(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }

    public static class Builder {
        private final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();

        public Builder addInterceptor(HttpLoggingInterceptor interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(builder.build());
        }
    }
}

package com.chinamobile.ysx.okhttp;

import java.io.IOException;

import okio.Buffer;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (HttpLoggingInterceptor: at BODY it logs each request line and body and the answer's code): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public final class HttpLoggingInterceptor implements okhttp3.Interceptor {
    public enum Level { NONE, BODY }

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private Level level = Level.NONE;

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(buffer.readUtf8());
        }
        okhttp3.Response response = chain.proceed(request);
        logger.log("<-- " + response.code() + " " + request.url());
        return response;
    }
}

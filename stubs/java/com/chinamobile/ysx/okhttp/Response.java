package com.chinamobile.ysx.okhttp;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (Response): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public final class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public Body body() {
        return new Body(response.body());
    }

    public static final class Body {
        private final okhttp3.ResponseBody body;

        Body(okhttp3.ResponseBody body) {
            this.body = body;
        }

        public String string() {
            try {
                return body.string();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}

package com.chinamobile.ysx.okhttp;

import java.io.IOException;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (Call): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public final class Call {
    private final okhttp3.Call call;

    Call(okhttp3.Call call) {
        this.call = call;
    }

    public void enqueue(final Callback callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                callback.onResponse(Call.this, new Response(response));
            }
        });
    }
}

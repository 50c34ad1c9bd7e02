package com.chinamobile.ysx.okhttp;

import java.io.IOException;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (Callback): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response);
}

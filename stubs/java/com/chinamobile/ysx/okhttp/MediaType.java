package com.chinamobile.ysx.okhttp;

/**
 * Stand-in for the OkHttp copy the YSX SDK carries (MediaType): hands on to okhttp3. Its body text is
 * read without a checked exception, as the SDK's callers read it.
 */
public final class MediaType {
    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String text) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(text);
        return type == null ? null : new MediaType(type);
    }
}

package com.bramero.voipapp.util;

/**
 * Keys of the result maps that the conference services return.
 */
public class RestStatus {
    /** The status code of the server's reply, as text. */
    public static final String STATUS_CODE = "status";
}

/*
 * Holds a gateway answer's code and body; both become "" when null, so the getters never return
 * null.
 */
package com.bramero.emotionpage.emhttp;

/**
 * One gateway answer: its response_code and the decrypted response_body.
 */
public class EmHttpResponse {
    private final String responseCode;
    private final String responseBody;

    public EmHttpResponse(String responseCode, String responseBody) {
        this.responseCode = responseCode == null ? "" : responseCode;
        this.responseBody = responseBody == null ? "" : responseBody;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}

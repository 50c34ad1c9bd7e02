package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The agent's JSONArray call sites: parse and print as JSONArray does.
 */
public final class JSONArrayInstrumentation {

    private JSONArrayInstrumentation() {
    }

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }

    public static String toString(JSONArray array) {
        return array.toString();
    }
}

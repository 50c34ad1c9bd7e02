/*
 * Same drain-and-encode queue as UrlsQueue but for raw strings, each becoming one JSON string
 * element of the array.
 */
package com.selredex.apptrace.sdk.store;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class WebDataQueue {
    private lingAgentStore store;
    public int size() {
        return store.webDataArray().length;
    }
    public String drainEncodedJson() {
        final List<String> events = store.webDataList();
        final JSONArray array = new JSONArray();
        for (String event : events) {
            array.put(event);
        }
        String json = array.toString();
        // Only the snapshot taken above is removed, after it has been serialized.
        store.removeWebData(events);
        try {
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return json;
    }

    public void addData(final String webData) {
        // Failures from the store are swallowed and the string is dropped.
        try {
            store.addWebData(webData);
        } catch (Exception e) {
        }
    }
}

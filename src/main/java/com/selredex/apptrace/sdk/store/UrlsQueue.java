/*
 * Wraps the store's URL records as a queue: addUrl forwards one request to the store, and
 * drainEncodedJson serializes the current records into a URL-encoded JSON array and removes them
 * from the store.
 */
package com.selredex.apptrace.sdk.store;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class UrlsQueue {
    private lingAgentStore store;
    public int size() {
        return store.urlsArray().length;
    }
    public String drainEncodedJson() {
        final List<Urls> events = store.urlsList();
        final JSONArray array = new JSONArray();
        for (Urls event : events) {
            array.put(event.toJson());
        }
        String json = array.toString();
        // Removal comes after serialization and only the snapshot list is passed, so records the
        // store gains after urlsList stay queued.
        store.removeUrls(events);
        try {
            // UTF-8 is a charset every Java platform must support, so the catch does not run and
            // the result is encoded.
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return json;
    }

    public void addUrl(final String host, final String path,
                       final String href, final String method, final String connectionType,int dur,int receivedDataSize
            ,long WebStart,long DNSStart ,long TCPStart ,final int retCode,int sentDataSize,String paramsStr,String bodyStr,
                       String headerStr, String resBodyStr,String nwError, String event, String requestType) {
        // Any exception from the store is swallowed, so a failed add is silently lost.
        try {
            store.addUrl(host,path,href, method,connectionType,dur,receivedDataSize,WebStart,DNSStart,TCPStart,retCode,sentDataSize,paramsStr, bodyStr, headerStr, resBodyStr,nwError, event, requestType);
        } catch (Exception e) {
        }
    }
}

/*
 * Holds one recorded network request as a mutable record: update fills the request fields, toJson
 * writes every field plus count, the time buckets and optional segmentation into a JSONObject, and
 * fromJson reads that same key set back. Equality and hashing look only at timestamp, hour, dow
 * and segmentation, never at the request data.
 */
package com.selredex.apptrace.sdk.store;

import com.selredex.apptrace.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Urls {
	String host;
	String href;
	String connectionType;
	int receivedDataSize;//收到的数据大小
	int dur = 0;
	int	sentDataSize;
	long middleTime = 0;
	long startTime = 0;
	long endTime = 0;
	String nwError = "";
	String method;
	String event = "";
	String requestType = "";
	public Map<String, String> segmentation;
	/**
	 * timestamp, hour and dow come from the clock when the object is built; fromJson overwrites
	 * all three with the stored values.
	 */
	public long timestamp=System.currentTimeMillis();
	public int hour = Utils.currentHour();
	public int dow = Utils.currentDayOfWeek();
	/**
	 * count starts at 1 for new records, but fromJson reads it with optInt, so a missing key gives
	 * 0.
	 */
	public int count = 1;
	int retCode;
	String queryStr;
	String bodyStr;
	String headerStr;
	String resBodyStr;
	String path="";
	


	/**
	 * Used by fromJson; fields keep their initializer values until update or fromJson sets them.
	 */
	Urls() {
	}

	/**
	 * Overwrites the request fields but leaves timestamp, hour, dow, count and segmentation
	 * untouched. The timing parameters land in differently named fields: WebStart in startTime,
	 * DNSStart in middleTime and TCPStart in endTime, and paramsStr becomes queryStr.
	 */
	public void update(String host,String path, String href, String method, String connectionType,int dur,int receivedDataSize
			,long WebStart ,long DNSStart ,long TCPStart ,int retCode, int sentDataSize,String paramsStr,String bodyStr,
	                   String headerStr, String resBodyStr,String nwError, String event, String requestType) {
		this.host = host;
		this.href=href;
	    this.path = path;
		this.connectionType=connectionType;
		this.receivedDataSize=receivedDataSize;
		this.dur = dur;
		this.startTime=WebStart;
		this.middleTime=DNSStart;
		this.endTime=TCPStart;
		this.retCode=retCode;
		this.sentDataSize=sentDataSize;
		this.method = method;
		this.queryStr= paramsStr;
		this.bodyStr= bodyStr;
		this.headerStr = headerStr;
		this.resBodyStr = resBodyStr;
		this.nwError = nwError;
		this.event = event;
		this.requestType = requestType;
	}



	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof Urls) {
			Urls compareUrls = (Urls) obj;
			// Two records made in the same millisecond with the same hour, dow and segmentation
			// compare equal even if their URLs or timings differ.
			return timestamp == compareUrls.timestamp &&
					hour == compareUrls.hour &&
					dow == compareUrls.dow &&
					((segmentation == null) ? compareUrls.segmentation == null : segmentation
					.equals(compareUrls.segmentation));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XORs the segmentation hash (1 when null) with the low 32 bits of timestamp (1 when those
		// bits are zero), matching the fields equals uses; timestamp 0x100000005 contributes 5.
		return ((segmentation == null) ? 1 : segmentation.hashCode()) ^
				((new Long(timestamp).intValue() == 0) ? 1 :
				new Long(timestamp).intValue());
	}

	JSONObject toJson() {
		final JSONObject json = new JSONObject();
		// A JSONException from put is swallowed, so the caller gets whatever keys were written
		// before it.
		try {
			json.put("count", count);
			json.put("timestamp", timestamp);
			json.put("hour", hour);
			json.put("dow", dow);
			json.put("href", href);
			json.put("connectionType", connectionType);
			json.put("receivedDataSize", receivedDataSize);
			json.put("startTime", startTime);
			json.put("middleTime", middleTime);
			json.put("endTime", endTime);
			json.put("retCode", retCode);
			json.put("sentDataSize", sentDataSize);
			json.put("method", method);
			json.put("queryStr", queryStr);
			json.put("bodyStr", bodyStr);
			json.put("headerStr", headerStr);
			json.put("resBodyStr",resBodyStr);
			json.put("path", path);
			json.put("dur", dur);
			json.put("host", host);
			json.put("nw_error", nwError);
			json.put("event", event);
			json.put("requestType", requestType);
			if (segmentation != null) {
				json.put("segmentation", new JSONObject(segmentation));
			}
		} catch (JSONException e) {
		}
		return json;
	}

	static Urls fromJson(JSONObject json) {
		try {
			Urls urls = new Urls();
			urls.count = json.optInt("count");
			urls.dur = json.optInt("dur");
			urls.timestamp = json.optLong("timestamp");
			urls.hour = json.optInt("hour");
			urls.dow = json.optInt("dow");
			urls.href = json.optString("href");
			urls.connectionType = json.optString("connectionType");
			urls.receivedDataSize = json.optInt("receivedDataSize");
			urls.startTime = json.optLong("startTime");
			urls.middleTime = json.optLong("middleTime");
			urls.endTime = json.optLong("endTime");
			urls.retCode = json.optInt("retCode");
			urls.sentDataSize = json.optInt("sentDataSize");
			urls.method = json.optString("method");
			urls.queryStr = json.optString("queryStr");
			urls.bodyStr = json.optString("bodyStr");
			urls.headerStr = json.optString("headerStr");
			urls.resBodyStr = json.optString("resBodyStr");
			urls.path = json.optString("path");
			urls.host = json.optString("host");
			urls.nwError = json.optString("nw_error");
			urls.event = json.optString("event");
			urls.requestType = json.optString("requestType");
			// Absent or null segmentation leaves the field null; entries whose value is JSON null
			// are dropped and the rest are read as strings.
			if (!json.isNull("segmentation")) {
				JSONObject segm = json.getJSONObject("segmentation");
				Map<String, String> segmentation = new HashMap<>(segm.length());
				Iterator<String> iter = segm.keys();
				while (iter.hasNext()) {
					final String key = iter.next();
					if (!segm.isNull(key)) {
						segmentation.put(key, segm.getString(key));
					}
				}
				urls.segmentation = segmentation;
			}
			return urls;
		} catch (JSONException e) {
			// A segmentation value that is not a JSON object makes getJSONObject throw, and the
			// whole record comes back as null.
			return null;
		}
	}

}

package com.bramero.vwechat.ui.applicationSequare;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns one server JSON object into a bean of the given class, field by field under the same names.
 */
public class ParseJSONTools {

	private static final ParseJSONTools INSTANCE = new ParseJSONTools();

	public static ParseJSONTools getInstance() {
		return INSTANCE;
	}

	/** The bean of json; with a prefix, only the keys starting with it are read, without the prefix. */
	public <T> T parseObject(String prefix, JSONObject json, Class<T> cls) {
		if (prefix == null || prefix.isEmpty()) {
			return JSON.parseObject(json.toString(), cls);
		}
		com.alibaba.fastjson.JSONObject fields = new com.alibaba.fastjson.JSONObject();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (key.startsWith(prefix)) {
				fields.put(key.substring(prefix.length()), json.opt(key));
			}
		}
		return JSON.parseObject(fields.toJSONString(), cls);
	}

	public <T> T parseObject(JSONObject json, Class<T> cls) {
		return parseObject(null, json, cls);
	}
}

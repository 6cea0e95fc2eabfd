package com.torbetix.wpt.commons.logging;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key and value pairs written on every log line, such as the terminal id or a request id. A null
 * value removes the key.
 */
public final class WpLoggerContext {

	private static final Map<String, String> PARAMS = new ConcurrentHashMap<>();

	private WpLoggerContext() {
	}

	public static void setParam(String key, String value) {
		if (value == null) {
			PARAMS.remove(key);
		} else {
			PARAMS.put(key, value);
		}
	}

	static String asText() {
		return PARAMS.isEmpty() ? "" : new TreeMap<>(PARAMS).toString();
	}
}

package com.torbetix.wpk.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a keyed-input prompt name to the index of its text in the PED's language file; the numeric
 * entry command sends the index (as four hex digits) instead of the prompt text.
 */
public final class DeviceKeyedInputMessageIndexMapping {

	private static final Map<String, Integer> MESSAGE_INDEX_MAPPING;

	static {
		Map<String, Integer> mapping = new HashMap<>();
		// Index 5 of the language file holds the cash back amount prompt.
		mapping.put("enter_cashback_amount", 5);
		MESSAGE_INDEX_MAPPING = Collections.unmodifiableMap(mapping);
	}

	private DeviceKeyedInputMessageIndexMapping() {
	}

	public static Map<String, Integer> getMessageIndexMapping() {
		return MESSAGE_INDEX_MAPPING;
	}
}

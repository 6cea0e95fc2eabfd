package com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser;

import com.torbetix.wpk.common.Hex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a PED reply: one or more frames 01 PCB LEN data [SW1 SW2] LRC, where a chained frame (PCB
 * bit 0 set) carries only data and the last frame ends with the status word. The map holds each
 * tag of the data as hex, keyed by the tag's hex (see EmvTagParser), the status word under
 * RESPONSETAG, the status word again under ERRORCODE when it is not 9000, and the tag of a leading
 * E0 to EF template under TEMPLATE, whose contents are parsed as top-level tags.
 */
public class VipaResponseParser {

	public static final String RESPONSE_TAG = "RESPONSETAG";
	public static final String ERROR_CODE = "ERRORCODE";
	public static final String TEMPLATE = "TEMPLATE";

	private final EmvTagParser emvTagParser = new EmvTagParser();

	/** Never null; an empty or unreadable reply gives an empty map. */
	public Map<String, String> parseResponse(byte[] response) {
		Map<String, String> parsed = new HashMap<>();
		if (response == null) {
			return parsed;
		}
		byte[] data = new byte[0];
		int start = 0;
		while (start + 3 < response.length && response[start] == 0x01) {
			int length = response[start + 2] & 0xFF;
			int end = Math.min(start + 3 + length, response.length);
			boolean chained = (response[start + 1] & 0x01) != 0;
			int dataEnd = chained ? end : Math.max(start + 3, end - 2);
			data = Hex.append(data, Arrays.copyOfRange(response, start + 3, dataEnd));
			if (!chained && end - dataEnd == 2) {
				String statusWord = Hex.toString(Arrays.copyOfRange(response, dataEnd, end));
				parsed.put(RESPONSE_TAG, statusWord);
				if (!"9000".equals(statusWord)) {
					parsed.put(ERROR_CODE, statusWord);
				}
			}
			start = end + 1;
		}
		int first = data.length > 0 ? data[0] & 0xFF : 0;
		if (first >= 0xE0 && first <= 0xEF && data.length > 1) {
			parsed.put(TEMPLATE, Hex.byteToString(first));
			int lengthByte = data[1] & 0xFF;
			int skip = lengthByte == 0x81 ? 3 : lengthByte == 0x82 ? 4 : 2;
			data = Arrays.copyOfRange(data, Math.min(skip, data.length), data.length);
		}
		return emvTagParser.emvTagParser(data, parsed);
	}
}

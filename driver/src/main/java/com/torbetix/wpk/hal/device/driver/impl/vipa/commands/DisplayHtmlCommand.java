package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.ErrorCodeTags;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.DisplayHtmlDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.List;
import java.util.Map;

/**
 * Shows an HTML page stored on the PED, with values put into it, and when asked waits for the
 * cardholder. Command D2 E0 P1 00 Lc data: DFAA01 the page's file name, then for each value
 * DFAA02 its name and DFAA03 the value (ASCII; an empty value is sent as DFAA03 00). P1 is 01 when
 * the cardholder must act on the page (the PED answers when a key ends it), 00 to show it only
 * (the PED answers at once). Lc and chaining are as in {@link DisplayMenuCommand}. The PED answers
 * 90 00 with DFA205 the key that ended the page and DFA208 any text typed into it, or with an
 * error status word (9F43 cancel key, 9F41 cancelled or timed out).
 */
public class DisplayHtmlCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisplayHtmlCommand.class);

	private final PedConnection pedConnection;

	public DisplayHtmlCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * @param appName
	 *            the page's file name on the PED
	 * @param values
	 *            names and values put into the page; may be null
	 * @param timeout
	 *            seconds to wait for the cardholder (0 or less: 60) when an action is required
	 * @param isActionRequired
	 *            true to wait for the cardholder, false to show the page only
	 */
	public DisplayHtmlDriverResult displayHtml(final String appName, final Map<String, String> values,
			final long timeout, final boolean isActionRequired) {
		StringBuilder data = new StringBuilder();
		CommandPreparationUtility.addTagLengthAndValue("DFAA01", Hex.stringToHex(appName), data);
		if (values != null) {
			for (Map.Entry<String, String> value : values.entrySet()) {
				CommandPreparationUtility.addTagLengthAndValue("DFAA02", Hex.stringToHex(value.getKey()), data);
				String text = Hex.stringToHex(value.getValue());
				data.append(text.isEmpty() ? "DFAA0300" : CommandPreparationUtility.addTagLength("DFAA03", text));
			}
		}
		List<byte[]> frames = DisplayMenuCommand.toFrames("D2E0" + (isActionRequired ? "01" : "00") + "00", data);
		for (int i = 0; i < frames.size() - 1; i++) {
			byte[] frame = frames.get(i);
			LOGGER.info("CMD_REQ", () -> "Display Html", () -> Hex.toString(frame));
			pedConnection.send(frame, 2000L);
		}
		byte[] last = frames.get(frames.size() - 1);
		LOGGER.info("CMD_REQ", () -> "Display Html", () -> Hex.toString(last));
		long wait = isActionRequired ? (timeout > 0 ? timeout * 1000L : 60000L) : 5000L;
		byte[] response = pedConnection.sendRecieve(wait, last, "");

		DisplayHtmlDriverResult result = new DisplayHtmlDriverResult();
		if (response == null || response.length == 0) {
			// The page is still up, waiting: take it down.
			VipaStaticCommands.abortCommand(pedConnection, 3);
			result.setResponseCodeDescription("Timeout Occur");
			return result;
		}
		LOGGER.info("CMD_RES", () -> "Display Html", () -> Hex.toString(response));
		Map<String, String> parsed = new VipaResponseParser().parseResponse(response);
		String status = parsed.get(VipaResponseParser.RESPONSE_TAG);
		result.setResponseCode(status);
		if ("9000".equals(status)) {
			result.setSuccessful(true);
			result.setResponseCodeDescription("Successful Response");
			result.setKeyPressed(parsed.get("DFA205"));
			String typed = parsed.get("DFA208");
			result.setInputData(typed == null ? null : Hex.hexToString(typed));
		} else {
			for (ErrorCodeTags errorCode : ErrorCodeTags.values()) {
				if (errorCode.getCode().equals(status)) {
					result.setResponseCodeDescription(errorCode.getValue());
				}
			}
		}
		return result;
	}
}

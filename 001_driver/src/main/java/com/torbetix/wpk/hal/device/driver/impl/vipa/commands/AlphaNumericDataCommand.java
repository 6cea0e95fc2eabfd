package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.wpkenum.ErrorCodeTags;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;

/**
 * Command class for executing or preparing Get Alphanumeric Data command for VIPA product line,
 * the text counterpart of {@link NumericDataCommand}. Command D2 05 00 01 with an E0 template:
 * DFA206 - prompt from the language file (index, 2 bytes, then 00000000), or DFA213 - prompt
 * text; DFA208 - default input data; DF8306 - minimum input length; DF8307 - maximum input
 * length. The PED answers with the typed text in DFA208 and 90 00, or with an error status word.
 */
public class AlphaNumericDataCommand {
	private static final Logger LOGGER = LoggerFactory.getLogger(AlphaNumericDataCommand.class);
	private final PedConnection pedConnection;
	private final VipaResponseParser commandResponseParser;

	/**
	 * Initialize PED specific command to communicate with PED over {@link PedConnection}
	 *
	 * @param pedConnection
	 *            - connection to PED
	 */
	public AlphaNumericDataCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
		commandResponseParser = new VipaResponseParser();
	}

	/**
	 * Prepares and executes the D2 05 command.
	 *
	 * @param keyedInputDriverParam
	 *            - DTO with required details
	 * @param inputMode
	 *            - the entry mode; every mode but NUMERIC is taken as plain text entry
	 * @param timeOut
	 *            - user defined time out, 0 or less for 60000
	 * @return - the typed text in data when successful, else the response code
	 */
	public KeyedInputDriverResult getAlphaNumericData(final KeyedInputDriverParam keyedInputDriverParam,
			final KeyedInputMode inputMode, final long timeOut) {
		LOGGER.info("PRINT_FIELD", () -> "inputMode", () -> inputMode);
		return executeCommand(prepareGetAlphaNumericDataCommand(keyedInputDriverParam), timeOut);
	}

	private byte[] prepareGetAlphaNumericDataCommand(final KeyedInputDriverParam keyedInputDriverParam) {
		final StringBuilder builder = new StringBuilder();
		if (keyedInputDriverParam.getLanguageFileMessageIndex() > 0) {
			CommandPreparationUtility.addTagLengthAndValue("DFA206",
					String.format("%04X", keyedInputDriverParam.getLanguageFileMessageIndex()) + "00000000", builder);
		} else if (Hex.isValueCorrect(keyedInputDriverParam.getInputMessage())) {
			CommandPreparationUtility.addTagLengthAndValue("DFA213",
					Hex.stringToHex(keyedInputDriverParam.getInputMessage()), builder);
		}
		if (Hex.isValueCorrect(keyedInputDriverParam.getDefaultInputData())) {
			CommandPreparationUtility.addTagLengthAndValue("DFA208",
					Hex.stringToHex(keyedInputDriverParam.getDefaultInputData()), builder);
		}
		if (keyedInputDriverParam.getMinimumInputLength() > 0) {
			CommandPreparationUtility.addTagLengthAndValue("DF8306",
					String.format("%02X", keyedInputDriverParam.getMinimumInputLength()), builder);
		}
		if (keyedInputDriverParam.getMaximumInputLength() > 0) {
			CommandPreparationUtility.addTagLengthAndValue("DF8307",
					String.format("%02X", keyedInputDriverParam.getMaximumInputLength()), builder);
		}
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.addTemplate(builder, "E0", null);
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.addAdditionalFields(builder, "D2", "05", "00", "01");
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.appendPrologue(builder);
		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(builder.toString()));
	}

	/**
	 * Sends the command. The text comes from DFA208 of a 90 00 reply; no reply, or any other,
	 * aborts the command on the PED and the result is unsuccessful.
	 */
	private KeyedInputDriverResult executeCommand(final byte[] command, final long timeOut) {
		KeyedInputDriverResult keyedInputDriverResult = new KeyedInputDriverResult();
		LOGGER.info("CMD_REQ", () -> "Get Alphanumeric Data", () -> Hex.toString(command));
		final byte[] rawData = pedConnection.sendRecieve((timeOut > 0) ? timeOut : 60000, command, "");
		if (rawData == null || rawData.length == 0) {
			VipaStaticCommands.abortCommand(pedConnection, 3);
			keyedInputDriverResult.setSuccessful(false);
			keyedInputDriverResult.setResponseCodeDescription("Timeout Occur");
			return keyedInputDriverResult;
		}
		LOGGER.info("CMD_RES", () -> "Get Alphanumeric Data", () -> Hex.toString(rawData));
		final Map<String, String> parseResponseMap = commandResponseParser.parseResponse(rawData);
		if (Hex.toString(rawData).contains("9000") && parseResponseMap.get("DFA208") != null) {
			keyedInputDriverResult.setResponseCode("9000");
			keyedInputDriverResult.setData(Hex.hexToString(parseResponseMap.get("DFA208")));
			keyedInputDriverResult.setSuccessful(true);
			keyedInputDriverResult.setResponseCodeDescription("Successful Response");
		} else {
			VipaStaticCommands.abortCommand(pedConnection, 3);
			String responseCodeVal = parseResponseMap.get("ERRORCODE");
			for (ErrorCodeTags errorCode : ErrorCodeTags.values()) {
				if (errorCode.getCode().equals(responseCodeVal)) {
					keyedInputDriverResult.setResponseCodeDescription(errorCode.getValue());
					keyedInputDriverResult.setResponseCode(errorCode.getCode());
					keyedInputDriverResult.setSuccessful(false);
				}
			}
		}
		return keyedInputDriverResult;
	}
}

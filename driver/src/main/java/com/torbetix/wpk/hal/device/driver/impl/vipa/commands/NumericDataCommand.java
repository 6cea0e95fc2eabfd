package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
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
 * Command class for executing or preparing Get Numeric Data command for VIPA
 * product line. Below are the fields expected in the byte command,
 * DFA206 of length 4 + 4 HexCodedASCII - Prompt for language file DFA208 -
 * output data DFA213 - Prompt to be displayed on the PED during language file
 * unavailable DFA207 of length 2 NumericDataFormat DFA208 - Default Input Data
 * DF8306 - minimum input length eg: we may need to validate 2-5 digits etc.
 *
 */

public class NumericDataCommand {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(NumericDataCommand.class);
	private final PedConnection pedConnection;
	private final VipaResponseParser commandResponseParser;

	/**
	 * Initialize PED specific command to communicate with PED over
	 * {@link PedConnection}
	 * 
	 * @param pedConnection
	 *            - connection to PED
	 */
	public NumericDataCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
		commandResponseParser = new VipaResponseParser();
	}

	/**
	 * Prepares and executes D2 04 command with an E0 template. The prompt is
	 * either the language file message index (DFA206) or the input message
	 * (DFA213).
	 * 
	 * DFA207 - number format: digits before and after decimal
	 * 
	 * DFA208 - default input data, returned as output data
	 * 
	 * DF8306 - Minimum input length eg: we may need to validate 2-5 digits etc.
	 * 
	 * @param keyedInputDriverParam
	 *            - DTO with required details
	 * @param timeOut
	 *            - user defined time out
	 * @return - KeyedInputDriverResult object containing all the details
	 *         required to build DTO to return to the user. If the response
	 *         is successful, data entered is present in output data field of
	 *         this object
	 */
	public KeyedInputDriverResult getNumericData(
			final KeyedInputDriverParam keyedInputDriverParam, long timeOut) {
		return executeCommand(
				prepareGetNumericDataCommand(keyedInputDriverParam), timeOut);
	}

	/**
	 * Prepare Byte Data
	 * 
	 * @param keyedInputDriverParam
	 *            - parameter used to build data to be sent to PED
	 * @return - byte data prepared from the input values
	 */
	private byte[] prepareGetNumericDataCommand(
			final KeyedInputDriverParam keyedInputDriverParam) {
		final StringBuilder builder = new StringBuilder();
		// A language file index above zero takes precedence over the input message. If neither
		// applies, no prompt tag is sent. For example, index 5 becomes 0005 followed by 00000000,
		// giving 000500000000.
		if (keyedInputDriverParam.getLanguageFileMessageIndex() > 0) {
			//CHECKSTYLE:OFF
			CommandPreparationUtility.addTagLengthAndValue(
					"DFA206",
					String.format(
							"%04X",
							keyedInputDriverParam
									.getLanguageFileMessageIndex())
							+ "00000000", builder);
			//CHECKSTYLE:ON
		} else if (Hex.isValueCorrect(keyedInputDriverParam.getInputMessage())) {
			//CHECKSTYLE:OFF
			CommandPreparationUtility.addTagLengthAndValue("DFA213",
					Hex.stringToHex(keyedInputDriverParam.getInputMessage()),
					builder);
			//CHECKSTYLE:ON
		}
		//CHECKSTYLE:OFF
		CommandPreparationUtility.addTagLengthAndValue("DFA207",
				prepareNumberFormat(
						keyedInputDriverParam.getMaximumInputLength(),
						keyedInputDriverParam.getDigitsAfterDecimal()), builder);
		//CHECKSTYLE:ON
		// Default Input Data
		if (Hex.isValueCorrect(keyedInputDriverParam.getDefaultInputData())) {
			// DFA208 is sent only when the default value passes Hex.isValueCorrect. The same tag
			// carries the entered data back in the response.
			CommandPreparationUtility.addTagLengthAndValue("DFA208",
					Hex.stringToHex(keyedInputDriverParam.getDefaultInputData()),
					builder);
		}
		// Minimum Input Length
		if (keyedInputDriverParam.getMinimumInputLength() > 0) {
			// This tag is omitted when the minimum length is zero or negative. %02X writes the
			// value as two hex digits, so 12 becomes 0C.
			CommandPreparationUtility.addTagLengthAndValue("DF8306", String
					.format("%02X", keyedInputDriverParam.getMinimumInputLength()), builder);
		}
		// Each computeDataLength call follows one wrapping step: first the TLVs, then the E0
		// template around them, then the D2 04 header. Moving a call changes which bytes that
		// length covers.
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.addTemplate(builder, "E0", null);
		CommandPreparationUtility.computeDataLength(builder);
		//CHECKSTYLE:OFF
		CommandPreparationUtility.addAdditionalFields(builder, "D2", "04", "00", "01");
		//CHECKSTYLE:ON
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.appendPrologue(builder);
		return CommandPreparationUtility.prepareCmdWithLrc(Hex
				.fromString(builder.toString()));
	}

	/**
	 * Execute D2 04 command. The response is parsed; on a missing response or
	 * an unsuccessful one the command is aborted and the response code is
	 * populated
	 * 
	 * @param command
	 *            - command to be executed
	 * @param timeOut
	 *            - user defined time out
	 * @return - KeyedInputDriverResult KeyedInputDriverResult class where data
	 *         is populated if successful response is received else response
	 *         code is populated.
	 */
	KeyedInputDriverResult executeCommand(final byte[] command,
			long timeOut) {
		KeyedInputDriverResult keyedInputDriverResult = new KeyedInputDriverResult();
		LOGGER.info("CMD_REQ", () -> "Get Numeric Data", () -> Hex.toString(command));
		// A timeout of zero or less falls back to 60000.
		final byte[] rawData = pedConnection.sendRecieve(
				(timeOut > 0) ? timeOut : 60000,
				command, "");
		//CHECKSTYLE:OFF
		if (rawData == null || rawData.length == 0) { 
			//CHECKSTYLE:ON
			VipaStaticCommands.abortCommand(pedConnection, 3);
			// When there is no reply, the command has already been aborted. Only the description
			// is set here, and the response code stays unset.
			keyedInputDriverResult.setSuccessful(false);
			keyedInputDriverResult.setResponseCodeDescription("Timeout Occur");
		} else {
			LOGGER.info("CMD_RES", () -> "Get Numeric Data", () -> Hex.toString(rawData));
			String responseData = Hex.toString(rawData);
			final Map<String, String> parseResponseMap = commandResponseParser
					.parseResponse(rawData);
			//CHECKSTYLE:OFF
			if (responseData.contains("9000")
					&& parseResponseMap.get("DFA208") != null) {
				// Success needs 9000 anywhere in the hex response plus a DFA208 value. That value
				// is converted from hex back to text before it is returned.
				String outputData = parseResponseMap.get("DFA208");
				outputData = Hex.hexToString(outputData);
				keyedInputDriverResult.setResponseCode("9000");
				keyedInputDriverResult.setData(outputData);
				keyedInputDriverResult.setSuccessful(true);
				keyedInputDriverResult.setResponseCodeDescription("Successsful Response");
			} else {
				// Any other reply aborts the pending command. The response code is set only if
				// ERRORCODE matches a known ErrorCodeTags code. Otherwise the result keeps its
				// defaults, including a missing ERRORCODE.
				VipaStaticCommands.abortCommand(pedConnection, 3);
				String responseCodeVal = parseResponseMap
						.get(VipaResponseParser.ERROR_CODE);
				for (ErrorCodeTags errorCode : ErrorCodeTags.values()) {
					if (errorCode.getCode().equals(responseCodeVal)) {
						keyedInputDriverResult.setResponseCodeDescription(errorCode
								.getValue());
						keyedInputDriverResult.setResponseCode(errorCode
								.getCode());
						keyedInputDriverResult.setSuccessful(false);
					}
				}
			}
			//CHECKSTYLE:ON
		}
		return keyedInputDriverResult;
	}

	/**
	 * Value is prepared as input to Byte Data
	 * 
	 * @param maximumInputLength
	 *            - max input length to be prepared
	 * @param digitsAfterDecimal
	 *            - digits after decimal
	 * @return - formatted input string
	 */
	private String prepareNumberFormat(final int maximumInputLength,
			final int digitsAfterDecimal) {
		// DFA207 is always sent. With a maximum length, the first byte holds the digits before the
		// decimal point: maximum 7 with 2 decimals gives 05 and 02, so 0502. Without a maximum
		// length the value starts with 00, for example 0002.
		String digits = "00";
		if (maximumInputLength > 0) {
			//CHECKSTYLE:OFF
			digits = String.format("%02X", maximumInputLength
					- digitsAfterDecimal);
			//CHECKSTYLE:ON
		}
		return digits + String.format("%02X", digitsAfterDecimal);
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

/**
 * Command class for executing or preparing Get Alphanumeric Data command for VIPA product line,
 * the text counterpart of {@link NumericDataCommand}. Command D2 05 00 01 with an E0 template:
 * DFA206 - prompt from the language file (index, 2 bytes, then 00000000), or DFA213 - prompt
 * text; DFA208 - default input data; DF8306 - minimum input length; DF8307 - maximum input
 * length. The PED answers as to the numeric entry, with the typed text in DFA208 and 90 00, or
 * with an error status word, so NumericDataCommand sends the command and reads its reply.
 */
public class AlphaNumericDataCommand {
	private static final Logger LOGGER = LoggerFactory.getLogger(AlphaNumericDataCommand.class);
	private final PedConnection pedConnection;

	/**
	 * Initialize PED specific command to communicate with PED over {@link PedConnection}
	 *
	 * @param pedConnection
	 *            - connection to PED
	 */
	public AlphaNumericDataCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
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
		return new NumericDataCommand(pedConnection)
				.executeCommand(prepareGetAlphaNumericDataCommand(keyedInputDriverParam), timeOut);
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
}

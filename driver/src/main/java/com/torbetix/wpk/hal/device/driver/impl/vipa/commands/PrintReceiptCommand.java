package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Command class for executing or preparing Print Receipt command for VIPA
 * product line. This class is responsible for printing the receipt on the PED.
 *
 */
public class PrintReceiptCommand {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PrintReceiptCommand.class);
	private final PedConnection pedConnection;
	/**
	 * This holds the map from the most recent printCommand response that contained 9F0D. It is
	 * overwritten on each such call.
	 */
	private Map<String, String> parseResponseMap;

	/**
	 * Initializes PED specific command to communicate with PED over
	 * {@link PedConnection}
	 * 
	 * @param pedConnection - connection to PED
	 */
	public PrintReceiptCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * Method to split the receipt into chunks of at most 245 characters,
	 * cut at the last line break of each chunk that has one.
	 * 
	 * @param receipt - receipt to be chunked into parts.
	 * @return - The printable list of chunks
	 */
	public List<String> chunkReceipt(String receipt) {
		List<String> result = new ArrayList<String>();
		//CHECKSTYLE:OFF
		int chunkSize = 245;
		//CHECKSTYLE:ON
		if (receipt.length() > chunkSize) {
			// A receipt of up to 245 characters goes out whole. A longer one is cut at the last
			// line break in each 245-character window but the last, and the break itself is dropped.
			// A window with no line break goes out whole.
			for (int i = 0, len = receipt.length(); i < len; i = i + chunkSize) {
				String chunk = receipt.substring(i, Math.min(len, i + chunkSize));
				int lastIndexOfNewLineChar = chunk.lastIndexOf('\n');
				int lastIndex = chunk.length() - 1;
				if (i + chunk.length() == len || lastIndexOfNewLineChar < 0) {
					result.add(chunk);
				} else {
					// Stepping i back makes the next window start just after the break. For
					// example, a window at 0 whose last break is at 200 makes the next window
					// start at 201.
					chunk = chunk.substring(0, lastIndexOfNewLineChar);
					result.add(chunk);
					// continue right after the line break
					i = i - (lastIndex - lastIndexOfNewLineChar);
				}
			}
		} else {
			result.add(receipt);
		}
		return result;
	}

	/**
	 * Format the receipt for printing by the ped. Each line is converted to
	 * hex and terminated with a carriage return (0D).
	 * 
	 * @param printData - Data to be printed on the ped.
	 * @return The formatted print data
	 */
	public byte[] formatPrintData(String printData) {
		StringBuilder hexData = new StringBuilder();
		// split drops trailing empty strings, so trailing blank lines are not printed. Every kept
		// line ends with 0D.
		for (String data : printData.split("\n")) {
			hexData.append(Hex.stringToHex(data)).append("0D");
		}
		return Hex.fromString(hexData.toString());
	}

	/**
	 * This method prepares the command D2 A1 with the text prefixed by
	 * 1B7731, and executes it
	 * 
	 * @param data - Receipt text to bind to the command
	 * @return NO_PRINTING_ERROR if data was printed fine, UNSUPPORTED or
	 *         PRINTING_ERROR otherwise
	 */
	@Loggable
	public ResponseCodes printCommand(String data) {
		final String textToPrint = "1B7731"
				+ Hex.toString(formatPrintData(data));
		final StringBuilder builder = new StringBuilder(textToPrint);
		CommandPreparationUtility.computeDataLength(builder);
		//CHECKSTYLE:OFF
		CommandPreparationUtility.addAdditionalFields(builder, "D2", "A1", "01", "00");
		//CHECKSTYLE:ON
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.appendPrologue(builder);
		byte[] command = CommandPreparationUtility.prepareCmdWithLrc(Hex
				.fromString(builder.toString()));
		LOGGER.info("CMD_REQ", () -> "Print Data", () -> Hex.toString(command));
		// Printing uses a short wait of 3000. A null or empty reply is reported as PRINTING_ERROR.
		byte[] response = pedConnection.sendRecieve(3000, command, "");
		if (response != null && response.length > 0) {
			LOGGER.info("CMD_RES", () -> "Print Data", () -> Hex.toString(response));
			String printStatus = Hex.toString(response);
			// A reply without a 9F0D tag (the digits may still stand elsewhere in it) is taken as
			// printed. With that tag, 8C maps to PRINTING_ERROR, 02 to UNSUPPORTED and any other
			// value to NO_PRINTING_ERROR.
			if (printStatus.contains("9F0D")) {
				parseResponseMap = new VipaResponseParser()
						.parseResponse(response);
				String printStatusTag = parseResponseMap.getOrDefault("9F0D", "");
				switch (printStatusTag) {
					case "8C":
						return ResponseCodes.PRINTING_ERROR;
					case "02":
						return ResponseCodes.UNSUPPORTED;
					default:
						return ResponseCodes.NO_PRINTING_ERROR;
				}
			} else {
				return ResponseCodes.NO_PRINTING_ERROR;
			}
		}
		return ResponseCodes.PRINTING_ERROR;
	}
}

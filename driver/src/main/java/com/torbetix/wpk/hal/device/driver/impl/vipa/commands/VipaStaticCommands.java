package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.exception.WpkPhysicalCommException;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;

/**
 * Short VIPA commands that the other command classes send on a connection they are given. Frames:
 * <ul>
 * <li>abort: {@code 01 00 04 D0 FF 00 00 2A}; the PED ends whatever command is pending and
 * answers 90 00.</li>
 * <li>connection check: {@code 01 00 04 DD 10 01 00 C9}, the date-time read that the serial
 * transport also uses as its probe; any reply means the PED is there.</li>
 * <li>printer status: {@code 01 00 04 D2 A1 00 00 76} (D2 A1 with P1 00: status, 01: print data,
 * 02: paper feed); the reply carries tag 9F0D, the printer status byte: 00 ready, 8C paper out or
 * printer fault, 02 no printer, the same values a print reply carries.</li>
 * <li>paper feed: {@code 01 00 04 D2 A1 02 00 74}; answered 90 00.</li>
 * </ul>
 */
public final class VipaStaticCommands {

	private static final Logger LOGGER = LoggerFactory.getLogger(VipaStaticCommands.class);

	/** Wait for the reply to each of these short commands. */
	private static final long TIMEOUT = 3000L;

	private static final String PRINT_STATUS_TAG = "9F0D";

	private VipaStaticCommands() {

	}

	/**
	 * Aborts the command pending on the PED, sending the abort up to retryCount times until one is
	 * answered 90 00.
	 *
	 * @return true once the PED confirmed the abort
	 */
	public static boolean abortCommand(final PedConnection pedConnection, final int retryCount) {
		byte[] command = CommandPreparationUtility
				.prepareCmdWithLrc(new byte[] { 0x01, 0x00, 0x04, (byte) 0xD0, (byte) 0xFF, 0x00, 0x00 });
		for (int attempt = 0; attempt < retryCount; attempt++) {
			byte[] response = send("Abort", command, pedConnection);
			if (response != null && Hex.toString(response).contains("9000")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks that the PED still answers.
	 *
	 * @return true when any reply comes back
	 */
	public static boolean isConnected(final PedConnection pedConnection) {
		byte[] command = CommandPreparationUtility
				.prepareCmdWithLrc(new byte[] { 0x01, 0x00, 0x04, (byte) 0xDD, 0x10, 0x01, 0x00 });
		try {
			byte[] response = send("Connection Check", command, pedConnection);
			return response != null && response.length > 0;
		} catch (WpkPhysicalCommException exception) {
			LOGGER.error("ERROR_MSG", exception, () -> "isConnected");
			return false;
		}
	}

	/**
	 * Reads the printer status.
	 *
	 * @return NO_PRINTING_ERROR when the printer is ready, PRINTING_ERROR on a fault or no reply,
	 *         UNSUPPORTED when the PED has no printer
	 */
	public static ResponseCodes getPrinterStatus(final PedConnection pedConnection) {
		byte[] command = CommandPreparationUtility
				.prepareCmdWithLrc(new byte[] { 0x01, 0x00, 0x04, (byte) 0xD2, (byte) 0xA1, 0x00, 0x00 });
		byte[] response = send("Printer Status", command, pedConnection);
		if (response == null || response.length == 0) {
			return ResponseCodes.PRINTING_ERROR;
		}
		Map<String, String> parsed = new VipaResponseParser().parseResponse(response);
		String status = parsed.get(PRINT_STATUS_TAG);
		if ("8C".equals(status)) {
			return ResponseCodes.PRINTING_ERROR;
		} else if ("02".equals(status)) {
			return ResponseCodes.UNSUPPORTED;
		}
		return "9000".equals(parsed.get(VipaResponseParser.RESPONSE_TAG)) ? ResponseCodes.NO_PRINTING_ERROR
				: ResponseCodes.PRINTING_ERROR;
	}

	/**
	 * Feeds the paper past the tear bar after a receipt.
	 *
	 * @return true when the PED answered 90 00
	 */
	public static boolean paperFeed(final PedConnection pedConnection) {
		byte[] command = CommandPreparationUtility
				.prepareCmdWithLrc(new byte[] { 0x01, 0x00, 0x04, (byte) 0xD2, (byte) 0xA1, 0x02, 0x00 });
		byte[] response = send("Paper Feed", command, pedConnection);
		return response != null && Hex.toString(response).contains("9000");
	}

	private static byte[] send(final String name, final byte[] command, final PedConnection pedConnection) {
		LOGGER.info("CMD_REQ", () -> name, () -> Hex.toString(command));
		byte[] response = pedConnection.sendRecieve(TIMEOUT, command, "");
		if (response != null) {
			LOGGER.info("CMD_RES", () -> name, () -> Hex.toString(response));
		}
		return response;
	}
}

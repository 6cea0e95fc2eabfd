package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.BinaryStatus;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;

/**
 * Get Binary Status: asks the PED whether a file exists and how many bytes it holds, without
 * selecting it. Frame: 01 00 LEN 00 C0 00 00 Lc name-in-ASCII LRC. The PED answers status word
 * 9000 with tag 80 (the file size, big-endian) when the file exists, and another status word
 * (e.g. 6A82, file not found) when it does not.
 */
public class BinaryStatusCommand {

	private static final Logger LOGGER = LoggerFactory.getLogger(BinaryStatusCommand.class);

	/** The tag of the file size in the reply. */
	private static final String FILE_SIZE_TAG = "80";

	private final PedConnection pedConnection;

	private final VipaResponseParser commandResponseParser = new VipaResponseParser();

	public BinaryStatusCommand(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * The file counts as present only on a 9000 reply that carries its size; any other reply, or
	 * none, gives a status with filepresent false and size 0.
	 */
	public BinaryStatus getBinaryStatus(final String fileName) {
		StringBuilder commandString = new StringBuilder(Hex.stringToHex(fileName));
		CommandPreparationUtility.computeDataLength(commandString);
		CommandPreparationUtility.addAdditionalFields(commandString, "00", "C0", "00", "00");
		CommandPreparationUtility.computeDataLength(commandString);
		CommandPreparationUtility.appendPrologue(commandString);
		byte[] command = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(commandString.toString()));

		LOGGER.info("CMD_REQ", () -> "Binary Status", () -> Hex.toString(command));
		byte[] response = pedConnection.sendRecieve(5000L, command, "");

		BinaryStatus binaryStatus = new BinaryStatus();
		if (response != null && response.length != 0) {
			LOGGER.info("CMD_RES", () -> "Binary Status", () -> Hex.toString(response));
			Map<String, String> parsed = commandResponseParser.parseResponse(response);
			String fileSize = parsed.get(FILE_SIZE_TAG);
			if ("9000".equals(parsed.get(VipaResponseParser.RESPONSE_TAG)) && Hex.isValueCorrect(fileSize)) {
				binaryStatus.setFilepresent(true);
				binaryStatus.setFilesize(Integer.parseInt(fileSize, 16));
			}
		}
		return binaryStatus;
	}
}

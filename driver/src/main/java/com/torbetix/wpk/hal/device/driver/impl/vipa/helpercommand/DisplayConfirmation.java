package com.torbetix.wpk.hal.device.driver.impl.vipa.helpercommand;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.hal.device.driver.configenum.KeyBoardStatus;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

/**
 * Waits for the cardholder's answer to a yes/no question already on the PED's display. The
 * keyboard is turned on (D0 61 01 00); the PED then reports each key pressed, unasked, as tag
 * DFA205 with the key code: 0D the green (enter) key, 1B the red (cancel) key, 08 the yellow
 * (clear) key. The keyboard is turned off again (D0 61 00 00) once the answer is in.
 */
public class DisplayConfirmation {

	private static final Logger LOGGER = LoggerFactory.getLogger(DisplayConfirmation.class);

	private static final String KEY_TAG = "DFA205";
	private static final String GREEN_KEY = "0D";
	private static final String RED_KEY = "1B";

	private final VipaCommands vipaCommands;

	public DisplayConfirmation(final PedConnection pedConnection) {
		this.vipaCommands = new VipaCommands(pedConnection);
	}

	/**
	 * Takes the first green or red key pressed within the timeout; other keys are passed over.
	 *
	 * @param timeout
	 *            milliseconds to wait for the answer
	 * @return YES for the green key, NO for the red key, null when neither came in time
	 */
	public ConfirmationSelection prepareDisplayConfirmation(final int timeout) {
		ConfirmationSelection selection = null;
		long end = System.currentTimeMillis() + timeout;
		vipaCommands.keyBoardStatus(KeyBoardStatus.ENABLE);
		long left = timeout;
		while (selection == null && left > 0) {
			byte[] keyPress = vipaCommands.readPortData(left);
			if (keyPress == null || keyPress.length == 0) {
				break;
			}
			LOGGER.info("READ_PORT", () -> Hex.toString(keyPress));
			String key = new VipaResponseParser().parseResponse(keyPress).get(KEY_TAG);
			if (GREEN_KEY.equals(key)) {
				selection = ConfirmationSelection.YES;
			} else if (RED_KEY.equals(key)) {
				selection = ConfirmationSelection.NO;
			}
			left = end - System.currentTimeMillis();
		}
		vipaCommands.keyBoardStatus(KeyBoardStatus.DISABLE);
		ConfirmationSelection finalSelection = selection;
		LOGGER.info("PRINT_FIELD", () -> "confirmation", () -> finalSelection);
		return selection;
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.MessageBundle;
import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

/**
 * Ends a transaction on the PED: clears it with a soft reset, then has the cardholder take the
 * card out of the slot.
 */
public class EndTransaction {

	private static final Logger LOGGER = LoggerFactory.getLogger(EndTransaction.class);

	/** Wait for each card status event while the card is still in the slot. */
	private static final long REMOVAL_WAIT = 30000L;

	private final PedConnection pedConnection;
	private final MessageBundle messageBundle;
	private final VipaCommands vipaCommands;

	public EndTransaction(final PedConnection pedConnection, final TerminalInfo terminalInfo) {
		this.pedConnection = pedConnection;
		this.messageBundle = terminalInfo.getMessageBundle();
		this.vipaCommands = new VipaCommands(pedConnection);
	}

	/**
	 * Soft-resets the PED, which ends the transaction under way and clears its display.
	 *
	 * @return the PED's identity from the reset reply, or null when the PED did not answer
	 */
	@Loggable
	public ResetDevice clearPed() {
		final ResetDevice resetDevice = vipaCommands.resetDevice(ResetDeviceParam.SOFT_RESET, 0, 0L);
		return resetDevice.getParseResponseMap() != null ? resetDevice : null;
	}

	/**
	 * Asks for the card to be removed when one is in the slot: shows the message (or the
	 * terminal's name) above "REMOVE CARD", notifies REMOVE_CARD and waits for the PED to report
	 * the slot empty (card status 0000). Key presses and other events are skipped.
	 *
	 * @return true when the slot is empty, false when the card stayed in or the PED did not
	 *         report the card status
	 */
	@Loggable
	public boolean handleRemoveCard(final String displayMessage, final MessageCallback messageCallback) {
		final CardStatusValues cardStatus = vipaCommands.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0);
		LOGGER.info("CARD_STATUS", () -> cardStatus);
		if (!CardStatusValues.CHIP_INSERTED.equals(cardStatus) && !CardStatusValues.WRONG_INSERTED.equals(cardStatus)) {
			return CardStatusValues.NO_CARD_INSERTED_SWIPED.equals(cardStatus)
					|| CardStatusValues.CARD_SWIPED.equals(cardStatus) || CardStatusValues.WRONG_SWIPED.equals(cardStatus);
		}
		vipaCommands.displayMessages(new DisplayMessageDriverParam(Hex.isValueCorrect(displayMessage) ? displayMessage
				: messageBundle.getMessage("Torbetix", "Torbetix IPC"), 1, true),
				new DisplayMessageDriverParam(messageBundle.getMessage("removeCard", "REMOVE CARD"), 3, true));
		messageCallback.sendNotification(WpkNotification.REMOVE_CARD);
		byte[] event;
		while ((event = pedConnection.receive(REMOVAL_WAIT)) != null && event.length > 0) {
			final byte[] finalEvent = event;
			LOGGER.info("READ_PORT", () -> Hex.toString(finalEvent));
			if ("0000".equals(new VipaResponseParser().parseResponse(event).get(VipaResponseHandler.CARD_STATUS))) {
				LOGGER.info("CARD_REMOVED");
				return true;
			}
		}
		return false;
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaStaticCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

/**
 * Starts a contactless transaction (C0 A0) and waits for the card. The PED answers when a card is
 * tapped (the card's data, no card status), inserted or swiped (the card status 48, with track 2
 * for a swipe), on an error of the contactless card (its status word), on the cancel key (DFA205
 * 1B) or when no card came in time (DFDF32 02).
 */
public class StartCtlsTransaction {

	private static final Logger LOGGER = LoggerFactory.getLogger(StartCtlsTransaction.class);

	/** Card inactivity timeout, in seconds, when the caller gives none (as for the contact start). */
	private static final String DEFAULT_INACTIVITY_TIMEOUT = "30";

	/** Added to the card inactivity timeout for the PED's own answer. */
	private static final long REPLY_MARGIN = 5000L;

	private final PedConnection pedConnection;

	public StartCtlsTransaction(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * Sends C0 A0 and maps the PED's answer into a new result.
	 *
	 * @return the result, or null when the PED did not answer (the command is then aborted)
	 */
	@Loggable
	public TransactionStartDriverResult processCtlsTransaction(final TransactionStartDriverParam cardDataReaderParam,
			final MessageCallback messageCallback) {
		if (cardDataReaderParam.getCardInactivityTimeOut() == null) {
			cardDataReaderParam.setCardInactivityTimeOut(DEFAULT_INACTIVITY_TIMEOUT);
		}
		final byte[] request = new VipaPaymentLogicCommands().prepareContactLessStartTransaction(cardDataReaderParam);
		LOGGER.info("CMD_REQ", () -> "Start Contactless Transaction", () -> Hex.toString(request));
		messageCallback.sendNotification(WpkNotification.INSERT_SWIPE_CARD);
		final byte[] response = pedConnection.sendRecieve(
				Long.parseLong(cardDataReaderParam.getCardInactivityTimeOut()) * 1000L + REPLY_MARGIN, request, "");
		if (response == null || response.length == 0) {
			LOGGER.info("TIMEOUT_OCCURRED");
			VipaStaticCommands.abortCommand(pedConnection, 3);
			return null;
		}
		LOGGER.info("CMD_RES", () -> "Start Contactless Transaction", () -> response.length + " bytes");
		return new VipaResponseHandler().mapTransactionDataToObject(new VipaResponseParser().parseResponse(response),
				response, new TransactionStartDriverResult());
	}
}

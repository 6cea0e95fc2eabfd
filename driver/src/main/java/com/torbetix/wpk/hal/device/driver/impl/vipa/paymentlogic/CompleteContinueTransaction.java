package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaStaticCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

/**
 * Completes a transaction that went online: hands the host's answer to the card. A contact card
 * gets the second GenAC (DE D2 with the host decision C0, the response code 8A, issuer scripts and
 * issuer authentication data 91); a contactless transaction is continued with C0 A1 (the
 * authorisation code 89 and the host decision C0).
 */
public class CompleteContinueTransaction {

	private static final Logger LOGGER = LoggerFactory.getLogger(CompleteContinueTransaction.class);

	/** Wait for the card's answer, as for the first GenAC. */
	private static final long TIMEOUT = 5000L;

	private final PedConnection pedConnection;

	public CompleteContinueTransaction(final PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * Sends the host's answer and reads the card's: approved when the PED answers 90 00 with a
	 * transaction certificate (9F27 bits 7-8 = 01). With no answer the pending command is aborted
	 * and the result is not approved, with no status.
	 */
	@Loggable
	public SecondGenAcDriverResult performSecondGenAc(final SecondGenAcDriverParam secondGenAcDriverParam) {
		final VipaPaymentLogicCommands commands = new VipaPaymentLogicCommands();
		final String name = secondGenAcDriverParam.isContactlessMode() ? "Contactless Continue" : "Second Gen Ac";
		final byte[] request = secondGenAcDriverParam.isContactlessMode()
				? commands.prepareCtlsHostContinueTransaction(secondGenAcDriverParam)
				: commands.prepareSecondGenAcRequest(secondGenAcDriverParam);
		LOGGER.info("CMD_REQ", () -> name, () -> Hex.toString(request));
		final byte[] response = pedConnection.sendRecieve(TIMEOUT, request, "");
		final SecondGenAcDriverResult result = new SecondGenAcDriverResult();
		if (response == null || response.length == 0) {
			LOGGER.info("TIMEOUT_OCCURRED");
			VipaStaticCommands.abortCommand(pedConnection, 3);
			return result;
		}
		LOGGER.info("CMD_RES", () -> name, () -> Hex.toString(response));
		final TransactionStartDriverResult reply = new VipaResponseHandler().mapTransactionDataToObject(
				new VipaResponseParser().parseResponse(response), response, new TransactionStartDriverResult());
		final String cryptogramInformationData = reply.getCryptogramInformationData();
		result.setResponseStatus(reply.getResponseStatus());
		result.setCryptogramInformationData(cryptogramInformationData);
		result.setApproved("9000".equals(reply.getResponseStatus()) && Hex.isValueCorrect(cryptogramInformationData)
				&& (Hex.fromString(cryptogramInformationData)[0] & 0xC0) == 0x40);
		return result;
	}
}

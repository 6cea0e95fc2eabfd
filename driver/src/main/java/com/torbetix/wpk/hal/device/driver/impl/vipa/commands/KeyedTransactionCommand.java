package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.VipaResponseHandler;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;

/**
 * Command class for executing or preparing Keyed Transaction command for VIPA
 * product line. This class is responsible for keyed transaction calls. It is
 * used for a keyed transaction and, if the indicator for the transaction is
 * CNP (Card Not Present) and CVV input is required, for a CNP transaction.
 *
 */

public class KeyedTransactionCommand {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(KeyedTransactionCommand.class);
	private final PedConnection pedConnection;
	private final VipaResponseParser commandResponseParser;

	/**
	 * Initialize PED specific command to communicate with PED over
	 * {@link PedConnection}
	 * 
	 * @param pedConnection
	 *            - connection to PED
	 */
	public KeyedTransactionCommand(PedConnection pedConnection) {
		this.pedConnection = pedConnection;
		commandResponseParser = new VipaResponseParser();
	}

	/**
	 * Prepares and executes D2 14 command for manual PAN entry.
	 * 
	 * @param transactionStartDriverParam
	 *            - DTO with required details
	 * @param messageCallback
	 *            - To notify keyed transaction once it starts
	 * @return - TransactionStartDriverResult object containing all the details
	 *         required to build DTO to return to the user. On cancel or
	 *         timeout the successful response is cleared and the error code
	 *         is populated in it
	 */
	public TransactionStartDriverResult getKeyedTransactionDetails(
			TransactionStartDriverParam transactionStartDriverParam,
			MessageCallback messageCallback) {
		// The same CNP-and-CVV-required test picks P1 in prepareKeyedTransactionDetails. Keep the
		// two in step so the notification matches the prompt the PED shows.
		if (transactionStartDriverParam.isCnpIndicator() && transactionStartDriverParam.isCvvInputRequired())
			messageCallback
					.sendNotification(WpkNotification.CNP_TRANSACTION);
		else
			messageCallback
					.sendNotification(WpkNotification.KEYED_TRANSACTION);
		// The notification goes out before the command is sent, because sendRecieve only returns
		// once the PED answers or the wait ends.
		return executeCommand(prepareKeyedTransactionDetails(transactionStartDriverParam));
	}

	/**
	 * Prepare byte data for D2 14 command. It takes P1 and P2 input to
	 * prepare
	 * 
	 * @param transactionStartDriverParam
	 *            - DTO with required paramters
	 * @return - byte data prepared
	 */
	private byte[] prepareKeyedTransactionDetails(
			TransactionStartDriverParam transactionStartDriverParam) {
		// Disable/Enable CVV input prompt
		String cmdP1 = "03";
		String cmdP1EnableCVVPrompt = "0B";
		String cmdP2 = "01";
		// P1 becomes 0B only when both flags are set. A CNP transaction without CVV, or CVV
		// without CNP, keeps 03.
		if (transactionStartDriverParam.isCnpIndicator() && transactionStartDriverParam.isCvvInputRequired()) {
			cmdP1 = cmdP1EnableCVVPrompt;
		}
		final StringBuilder builder = new StringBuilder();
		//CHECKSTYLE:OFF
		CommandPreparationUtility.addAdditionalFields(builder, "D2", "14", cmdP1, cmdP2);
		//CHECKSTYLE:ON
		CommandPreparationUtility.computeDataLength(builder);
		CommandPreparationUtility.appendPrologue(builder);
		return CommandPreparationUtility.prepareCmdWithLrc(Hex
				.fromString(builder.toString()));
	}

	/**
	 * Execute D2 14 command. It checks for cancel key press or timeout and
	 * performs required action
	 * 
	 * @param cmd
	 *            - for which command is to be run
	 * @return - TransactionStartDriverResult stating if transaction was
	 *         successful or not
	 */
	private TransactionStartDriverResult executeCommand(byte[] cmd) {
		TransactionStartDriverResult startTransactionDriverResult = new TransactionStartDriverResult();
		LOGGER.info("CMD_REQ", () -> "Manual PAN Entry", () -> Hex.toString(cmd));
		// Manual PAN entry uses a fixed wait of 180000. Unlike NumericDataCommand, the caller
		// cannot supply a timeout.
		final byte[] rawData = pedConnection.sendRecieve(180000, cmd, "");
		// A null or empty reply is treated as a timeout. The pending PED command is aborted first,
		// then the successful response is cleared and only the error code is set.
		if (rawData == null || rawData.length == 0) {
			VipaStaticCommands.abortCommand(pedConnection, 3);
			startTransactionDriverResult.setSuccessfulResponse(null);
			startTransactionDriverResult
					.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
		} else {
			LOGGER.info("CMD_RES", () -> "Manual PAN Entry", () -> rawData.length + " bytes");
			//CHECKSTYLE:OFF
			final Map<String, String> parseResponseMap = commandResponseParser
					.parseResponse(rawData);
			String responseStatus = parseResponseMap
					.get(VipaResponseParser.RESPONSE_TAG);
			VipaResponseHandler responseHandler = new VipaResponseHandler();
			// The handler returns the result to use from here on. The variable is reassigned so
			// that the setters below act on that object.
			startTransactionDriverResult = responseHandler.mapTransactionDataToObject(
					parseResponseMap, rawData, startTransactionDriverResult);
			// Only a 9000 status sets the terminal decision. The cancel and timeout checks below
			// still run and may clear the successful response.
			if (responseStatus != null && !responseStatus.equals("") && responseStatus.equals("9000")) {
				startTransactionDriverResult
						.setTerminalDecision(TerminalDecision.NOT_APPLICABLE);
			}
			//CHECKSTYLE:ON
			if (isCancelKeyPressed(rawData)) {
				startTransactionDriverResult.setSuccessfulResponse(null);
				startTransactionDriverResult
						.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED);
			} else if (isTimeOutOccurred(startTransactionDriverResult)) {
				startTransactionDriverResult.setSuccessfulResponse(null);
				startTransactionDriverResult
						.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
			}
		}
		return startTransactionDriverResult;
	}

	/**
	 * It checks if time out has occurred. If the result status is SUCCESS and
	 * PAN is not populated then, it is assumed that time out has occurred. The
	 * time out value is defined in executeCommand method
	 * 
	 * @param startTransactionDriverResult
	 *            - Parameter to get success response and PAN details
	 * @return - true if timeout has occurred otherwise false
	 */
	private boolean isTimeOutOccurred(
			TransactionStartDriverResult startTransactionDriverResult) {
		// A null successful response, or any value other than SUCCESS, never counts as a timeout.
		// Only SUCCESS with a null or empty keyed PAN does.
		boolean isTimeOutOccurred = false;
		if (startTransactionDriverResult.getSuccessfulResponse() != null
				&& startTransactionDriverResult.getSuccessfulResponse().equals(
						ResponseCodes.SUCCESS)) {
			if (startTransactionDriverResult.getKeyedPrimaryAccountNumber() == null
					|| startTransactionDriverResult
							.getKeyedPrimaryAccountNumber().length() == 0) {
				isTimeOutOccurred = true;
			}
		}
		return isTimeOutOccurred;
	}

	/**
	 * It checks if user has canceled from the PED. This is checked by searching
	 * if response raw data contains field value 9F43
	 * 
	 * @param rawData
	 *            - raw data to be searched
	 * @return - true if cancel key is pressed, else false
	 */
	private boolean isCancelKeyPressed(byte[] rawData) {
		boolean isCancelKeyPressed = false;
		// Any occurrence of 9F43 in the hex text of the whole response counts. Null or empty data
		// is never a cancel.
		if (rawData != null && Hex.toString(rawData).length() != 0) {
			if (Hex.toString(rawData).contains("9F43")) {
				isCancelKeyPressed = true;
			}
		}
		return isCancelKeyPressed;
	}
}

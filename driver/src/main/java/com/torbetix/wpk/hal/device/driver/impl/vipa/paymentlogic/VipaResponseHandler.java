package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;

/**
 * Copies a parsed PED reply (see {@link VipaResponseParser}) of the transaction commands onto a
 * {@link TransactionStartDriverResult}. Values stay upper-case hex unless marked as text. The
 * source of each field:
 * <table>
 * <caption>reply tag of each result field</caption>
 * <tr><th>field</th><th>source</th></tr>
 * <tr><td>responseStatus</td><td>the status word (RESPONSETAG), e.g. 9000, 9F41</td></tr>
 * <tr><td>successfulResponse</td><td>SUCCESS when the status word is 9000, else null</td></tr>
 * <tr><td>errorResponse</td><td>the status word when it is not 9000 (9F23 card out, 9F41 cancel or
 * timeout, 9F25/9F28/9F29/9F2D/9F40 card errors, 9F31/9F33-9F37 contactless fall-forward), else
 * null</td></tr>
 * <tr><td>responseTemplate</td><td>the reply's leading template (TEMPLATE): E3 approved offline,
 * E4 go online, E5 declined</td></tr>
 * <tr><td>transactionStatus</td><td>DFDF30: 02 PIN entry under way, 03 application selection
 * needed</td></tr>
 * <tr><td>timeOutStatus</td><td>DFDF31: 02 timeout, 14 cancelled, 15 bypassed (contact, PIN)</td></tr>
 * <tr><td>timeOutStatusCtls</td><td>DFDF32: 02 no card presented in time (contactless)</td></tr>
 * <tr><td>pinRetryCount</td><td>9F17, the PIN try counter</td></tr>
 * <tr><td>pinResult</td><td>DFA20A: 00 failed, 01 verified, 02 cancelled, 03 skipped</td></tr>
 * <tr><td>keyboardStatus</td><td>DFA205, the key pressed: 1B cancel</td></tr>
 * <tr><td>cardStatusInformation</td><td>48 (0000, 0005, 0007, 0300, 0100, 0001)</td></tr>
 * <tr><td>cryptogramInformationData</td><td>9F27</td></tr>
 * <tr><td>posEntryMode</td><td>9F39 (05 chip, 07 and 91 contactless)</td></tr>
 * <tr><td>terminalVerificationResult</td><td>95</td></tr>
 * <tr><td>outcomeParameterSet</td><td>DF8129</td></tr>
 * <tr><td>cardTransactionQualifier</td><td>9F6C</td></tr>
 * <tr><td>applicationIdentifier</td><td>4F, else 84, else 9F06</td></tr>
 * <tr><td>applicationLabel</td><td>50, as text</td></tr>
 * <tr><td>applicationPrimaryAccountNumber</td><td>5A, without its F padding</td></tr>
 * <tr><td>transactionCurrencyCode</td><td>5F2A</td></tr>
 * <tr><td>totalTransactionAmount, amountOtherNumeric</td><td>9F02, 9F03, as minor units</td></tr>
 * <tr><td>track2Data</td><td>5F22, the swiped track 2 (its ASCII bytes, so hex with 3D for '='),
 * the form CardDataReaderVipaImpl takes the PAN and service code from. A chip's track 2
 * equivalent (57) is not taken: the reader looks for a service code in the track of every
 * contactless read too, and a chip card's (2xx) would send it to the contact reader.</td></tr>
 * <tr><td>keyedPrimaryAccountNumber, keyedExpiryDate, keyedCvv</td><td>DFDB01, DFDB03 (YYMM),
 * DFDB02, as text</td></tr>
 * </table>
 * A field whose source is missing from the reply keeps its value, so a result can gather the
 * replies of one transaction; the status-word fields change with every reply that has a status
 * word.
 */
public class VipaResponseHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(VipaResponseHandler.class);

	public static final String TRANSACTION_STATUS = "DFDF30";
	public static final String TIMEOUT_STATUS = "DFDF31";
	public static final String TIMEOUT_STATUS_CTLS = "DFDF32";
	public static final String PIN_RETRY_COUNT = "9F17";
	public static final String PIN_RESULT = "DFA20A";
	public static final String KEYBOARD_STATUS = "DFA205";
	public static final String CARD_STATUS = "48";
	public static final String SWIPED_TRACK2 = "5F22";
	public static final String KEYED_PAN = "DFDB01";
	public static final String KEYED_CVV = "DFDB02";
	public static final String KEYED_EXPIRY = "DFDB03";

	private static final String SUCCESS_STATUS = "9000";

	/**
	 * Fills the result from the parsed reply.
	 *
	 * @param parsed
	 *            the reply parsed by VipaResponseParser
	 * @param response
	 *            the raw reply, for the log
	 * @param result
	 *            the result to fill
	 * @return the same result
	 */
	public TransactionStartDriverResult mapTransactionDataToObject(final Map<String, String> parsed,
			final byte[] response, final TransactionStartDriverResult result) {
		LOGGER.debug("CMD_RES", () -> "Transaction reply", () -> response.length + " bytes");
		final String statusWord = parsed.get(VipaResponseParser.RESPONSE_TAG);
		if (statusWord != null) {
			final boolean success = SUCCESS_STATUS.equals(statusWord);
			result.setResponseStatus(statusWord);
			result.setSuccessfulResponse(success ? ResponseCodes.SUCCESS : null);
			result.setErrorResponse(success ? null : statusWord);
		}
		if (parsed.containsKey(VipaResponseParser.TEMPLATE)) {
			result.setResponseTemplate(parsed.get(VipaResponseParser.TEMPLATE));
		}
		if (parsed.containsKey(TRANSACTION_STATUS)) {
			result.setTransactionStatus(parsed.get(TRANSACTION_STATUS));
		}
		if (parsed.containsKey(TIMEOUT_STATUS)) {
			result.setTimeOutStatus(parsed.get(TIMEOUT_STATUS));
		}
		if (parsed.containsKey(TIMEOUT_STATUS_CTLS)) {
			result.setTimeOutStatusCtls(parsed.get(TIMEOUT_STATUS_CTLS));
		}
		if (parsed.containsKey(PIN_RETRY_COUNT)) {
			result.setPinRetryCount(parsed.get(PIN_RETRY_COUNT));
		}
		if (parsed.containsKey(PIN_RESULT)) {
			result.setPinResult(parsed.get(PIN_RESULT));
		}
		if (parsed.containsKey(KEYBOARD_STATUS)) {
			result.setKeyboardStatus(parsed.get(KEYBOARD_STATUS));
		}
		if (parsed.containsKey(CARD_STATUS)) {
			result.setCardStatusInformation(parsed.get(CARD_STATUS));
		}
		if (parsed.containsKey("9F27")) {
			result.setCryptogramInformationData(parsed.get("9F27"));
		}
		if (parsed.containsKey("9F39")) {
			result.setPosEntryMode(parsed.get("9F39"));
		}
		if (parsed.containsKey("95")) {
			result.setTerminalVerificationResult(parsed.get("95"));
		}
		if (parsed.containsKey("DF8129")) {
			result.setOutcomeParameterSet(parsed.get("DF8129"));
		}
		if (parsed.containsKey("9F6C")) {
			result.setCardTransactionQualifier(parsed.get("9F6C"));
		}
		final String aid = first(parsed, "4F", "84", "9F06");
		if (aid != null) {
			result.setApplicationIdentifier(aid);
		}
		if (parsed.containsKey("50")) {
			result.setApplicationLabel(Hex.hexToString(parsed.get("50")));
		}
		if (parsed.containsKey("5A")) {
			result.setApplicationPrimaryAccountNumber(parsed.get("5A").replaceAll("F+$", ""));
		}
		if (parsed.containsKey("5F2A")) {
			result.setTransactionCurrencyCode(parsed.get("5F2A"));
		}
		if (parsed.containsKey("9F02")) {
			result.setTotalTransactionAmount(String.valueOf(Long.parseLong(parsed.get("9F02"))));
		}
		if (parsed.containsKey("9F03")) {
			result.setAmountOtherNumeric(String.valueOf(Long.parseLong(parsed.get("9F03"))));
		}
		if (parsed.containsKey(SWIPED_TRACK2)) {
			result.setTrack2Data(parsed.get(SWIPED_TRACK2));
		}
		if (parsed.containsKey(KEYED_PAN)) {
			result.setKeyedPrimaryAccountNumber(Hex.hexToString(parsed.get(KEYED_PAN)));
		}
		if (parsed.containsKey(KEYED_EXPIRY)) {
			result.setKeyedExpiryDate(Hex.hexToString(parsed.get(KEYED_EXPIRY)));
		}
		if (parsed.containsKey(KEYED_CVV)) {
			result.setKeyedCvv(Hex.hexToString(parsed.get(KEYED_CVV)));
		}
		return result;
	}

	/** The value of the first of the tags the reply holds, or null. */
	private static String first(final Map<String, String> parsed, final String... tags) {
		for (String tag : tags) {
			if (parsed.containsKey(tag)) {
				return parsed.get(tag);
			}
		}
		return null;
	}
}

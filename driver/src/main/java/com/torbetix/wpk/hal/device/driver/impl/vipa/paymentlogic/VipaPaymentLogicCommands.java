/*
 * Builds the hex-text request frames for the card server's payment steps: contact and contactless
 * transaction start, first and second generate AC, and contactless host continue. Each builder
 * appends tag, length and value triples as hex characters to a StringBuilder and wraps them in an
 * E0 template. It then adds the command's header fields through CommandPreparationUtility,
 * re-running computeDataLength after the wrapping steps, and appends the prologue. Finally it
 * converts the text to bytes and hands them to prepareCmdWithLrc. The class keeps no state between
 * calls, and each step works on the buffer left by the step before it.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.CountryCode;
import com.torbetix.wpk.hal.device.driver.configenum.EmvTags;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vipa Card Server command implementation
 */
public class VipaPaymentLogicCommands {

	/**
	 * Left-pads a currency code with zeros to four characters, e.g. "826" becomes "0826" and "5"
	 * becomes "0005". An empty code or one of four or more characters is returned unchanged, and a
	 * null code throws on length().
	 */
	public static String changeCurrencyCode(String currencyCode) {
		switch (currencyCode.length()) {
		case 3:
			currencyCode = "0" + currencyCode;
			break;
		case 2:
			currencyCode = "00" + currencyCode;
			break;
		case 1:
			currencyCode = "000" + currencyCode;
			break;
		default:
			break;
		}
		return currencyCode;
	}

	/**
	 * Contact start command: date, time, 9F41 set to "0001", transaction type, a 12-digit amount,
	 * a PIN entry timeout of "30" and C5 "03", sent with header fields DE D1 00 00.
	 */
	public byte[] prepareStartTransactionCommand(TransactionStartDriverParam emvTransactionStartParam) {

		StringBuilder message = new StringBuilder();
		// checking for transaction date
		message.append(CommandPreparationUtility.addTagLength("9A", CommandPreparationUtility.getCurrentDate()));

		message.append(CommandPreparationUtility.addTagLength("9F21", CommandPreparationUtility.getCurrentTime()));

		message.append(CommandPreparationUtility.addTagLength("9F41", "0001"));
		// checking for transaction type
		String txnType = String.valueOf(emvTransactionStartParam.getTransactionType());
		// A non-numeric transaction type throws NumberFormatException here, before any tag for it
		// is written.
		int transactionType = Integer.parseInt(txnType);
		// Types 0, 1 and 30 are all sent as 9C "00"; any other type is sent as two digits.
		if (transactionType == 0 || transactionType == 1 || transactionType == 30)
			message.append(CommandPreparationUtility.addTagLength("9C", "00"));
		else {
			// The length check is on the original text but the padding uses the parsed int, so "9"
			// is sent as "09" while "20" is sent as is.
			if (txnType.length() < 2)
				message.append(CommandPreparationUtility.addTagLength("9C","0" + transactionType));
			else
				message.append(CommandPreparationUtility.addTagLength("9C", txnType));
		}

		StringBuilder numzeroForAmount = new StringBuilder();
		String amountLength = "00";
		String amountNumeric = "0";
		// Tag for Total transaction Amount
		final int diffForAmount = 12 - String.valueOf(emvTransactionStartParam.getTotalTransactionAmount()).length();
		// Pads the amount to 12 digits, e.g. "1250" gets eight zeros and becomes "000000001250".
		// An amount already 12 or more digits long gets no padding.
		for (int i = 0; i < diffForAmount; i++) {
			numzeroForAmount.append("0");
		}
		amountNumeric = numzeroForAmount + String.valueOf(emvTransactionStartParam.getTotalTransactionAmount());
		// The length is a byte count, half the number of hex digits: 12 digits give 6, written as
		// "06". An odd digit count is rounded down by the integer division.
		amountLength = Hex.byteToString(amountNumeric.length() / 2);
		message.append("9F02").append(amountLength).append(amountNumeric);

		// Tag for PIN entry time limit
		String pinEntryTimeOut = "30";
		message.append(CommandPreparationUtility.addTagLength("DFA20E", pinEntryTimeOut));

		String pinEntrylimit = "03";
		message.append(CommandPreparationUtility.addTagLength("C5", pinEntrylimit));

		// The E0 template length is the byte count of everything appended so far, taken before the
		// template is added.
		CommandPreparationUtility.addTemplate(message, "E0", Hex.byteToString(message.length() / 2));
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.addAdditionalFields(message, "DE", "D1", "00", "00");
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.appendPrologue(message);

		// The finished hex text is turned into bytes, and prepareCmdWithLrc builds the final frame
		// from them.
		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(message.toString()));
	}

	/**
	 * Adds Prologue, Command Length, and Command Tag to command
	 *
	 * @return command request bytes
	 * @param emvTransactionStartParam
	 */
	@Loggable
	public byte[] prepareContactLessStartTransaction(TransactionStartDriverParam emvTransactionStartParam) {
		// Contactless start command: amount, transaction type, date and time in an E0 template,
		// sent with header fields C0 A0 01 and the card inactivity timeout.
		StringBuilder command = new StringBuilder();
		StringBuilder numzeroForAmount = new StringBuilder();
		// Parsing to long drops any leading zeros in the amount before it is padded again to 12
		// digits, and a non-numeric amount throws.
		long amount = Long.parseLong(emvTransactionStartParam.getTotalTransactionAmount());
		int cardInactivityTimeout = Integer.parseInt(emvTransactionStartParam.getCardInactivityTimeOut());
		// The timeout arrives as decimal text and is sent as hex, padded to two digits, e.g. 30
		// becomes "1e" and 5 becomes "05". Values above 255 give three or more hex digits.
		String timeOut = Integer.toHexString(cardInactivityTimeout);
		if (timeOut != null && timeOut.length() == 1)
			timeOut = "0" + timeOut;

		String amountNumeric = "0";
		final int diffForAmount = 12 - String.valueOf(amount).length();
		for (int i = 0; i < diffForAmount; i++) {
			numzeroForAmount.append("0");
		}
		amountNumeric = numzeroForAmount + String.valueOf(amount);
		String amountLength = Hex.byteToString(amountNumeric.length() / 2);
		command.append("9F02").append(amountLength).append(amountNumeric);
		int transactionType = Integer.parseInt(emvTransactionStartParam.getTransactionType());
		// Sale and check-card are both sent as the sale value with a leading "0". A refund is
		// padded to two digits. Any other type adds no transaction type tag at all.
		if (transactionType == TransactionTagInfo.TAG_TRANSACTION_TYPE_SALE.transactionTypeValue()
				|| transactionType == TransactionTagInfo.TAG_TRANSACTION_TYPE_CHECKCARD.transactionTypeValue()) {
			command.append(CommandPreparationUtility.addTagLength(TransactionTagInfo.TAG_TRANSACTION_TYPE.tagValue(),
					"0" + TransactionTagInfo.TAG_TRANSACTION_TYPE_SALE.transactionTypeValue()));
		} else if (transactionType == TransactionTagInfo.TAG_TRANSACTION_TYPE_REFUND.transactionTypeValue()) {
			String strTransactionType = String.valueOf(transactionType);
			if (strTransactionType != null && strTransactionType.length() <= 1)
				strTransactionType = "0" + strTransactionType;
			if (strTransactionType != null) {
				// A two-digit type gives a length of 2 / 2 = 1, written as "01".
				String transactionTypeLength = Hex.byteToString(strTransactionType.length() / 2);
				command.append(TransactionTagInfo.TAG_TRANSACTION_TYPE.tagValue()).append(transactionTypeLength)
						.append(strTransactionType);
			}
		}

		/** Transaction date (Tag 9A) */
		String date = null;
		// The date starts as null here, so the current date is always used.
		if (date == null)
			date = CommandPreparationUtility.getCurrentDate();

		if (date != null && date.length() > 0) {
			String yymmddLength = Hex.byteToString(date.length() / 2);
			command.append(TransactionTagInfo.TAG_TRANSACTION_DATE.tagValue()).append(yymmddLength).append(date);
		}
		String hhmmss = CommandPreparationUtility.getCurrentTime();
		if (hhmmss != null && hhmmss.length() > 0) {
			String hhmmssLength = Hex.byteToString(hhmmss.length() / 2);
			command.append(TransactionTagInfo.TAG_TRANSACTION_TIME.tagValue()).append(hhmmssLength).append(hhmmss);
		}
		CommandPreparationUtility.addTemplate(command, "E0", Hex.byteToString(command.length() / 2));
		CommandPreparationUtility.computeDataLength(command);
		// The timeout computed above is the last of the four header fields.
		CommandPreparationUtility.addAdditionalFields(command, "C0", "A0", "01", timeOut);
		CommandPreparationUtility.computeDataLength(command);
		CommandPreparationUtility.appendPrologue(command);

		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(command.toString()));
	}

	/**
	 * First generate AC request: each tag is collected in a LinkedHashMap so the tags are written
	 * in insertion order. A later put with the same tag name replaces the value but keeps its
	 * first position.
	 */
	public byte[] prepareFirstGenAcRequest(TransactionStartDriverParam emvTxnStartParam,
			TransactionStartDriverResult emvTxnStartResponse) {
		long mainAmount = 0;
		String country = "";
		String aid = null;
		Map<String, String> tags = new LinkedHashMap<String, String>();
		// The AID and the currency code are added only when Hex.isValueCorrect accepts them. The
		// currency code is first padded to four characters.
		if (Hex.isValueCorrect((emvTxnStartResponse.getApplicationIdentifier()))) {			
			aid = emvTxnStartResponse.getApplicationIdentifier();
			tags.put(EmvTags.TAG_APPLICATION_IDENTIFIER.tagName(), aid);
		}
		if (Hex.isValueCorrect(emvTxnStartResponse.getTransactionCurrencyCode())) {
			String currencyCode = emvTxnStartResponse.getTransactionCurrencyCode();
			currencyCode = changeCurrencyCode(currencyCode);
			tags.put(EmvTags.TAG_TRANSACTION_CURRENCY_CODE.tagName(), currencyCode);
		}

		if (Hex.isValueCorrect(emvTxnStartParam.getDefaultCountry())) {
			country = emvTxnStartParam.getDefaultCountry();
			// The radix separator tag is added for every accepted country except the United
			// Kingdom value. When no accepted country is given, it is left out.
			if (!country.equals(CountryCode.UNITED_KINGDOM.getValue())) {
				tags.put(EmvTags.TAG_RADIX_SEPARATOR.tagName(), EmvTags.TAG_RADIX_SEPARATOR.tagValue());
			}
		}

		if (Hex.isValueCorrect((emvTxnStartResponse.getTotalTransactionAmount()))) {
			mainAmount = Long.parseLong(emvTxnStartResponse.getTotalTransactionAmount());
			// "%012d" zero-pads the parsed amount, e.g. 1250 becomes "000000001250".
			String amountNumeric = String.format("%012d", Long.valueOf(mainAmount));
			tags.put(EmvTags.TAG_AMOUNT.tagName(), amountNumeric);
		}
		/**
		 * If cash back requested, add extra tags that define amount
		 */
		if (emvTxnStartResponse.isCashBackOfferAccepted() && !(emvTxnStartResponse.getAmountOtherNumeric() == null
				|| emvTxnStartResponse.getAmountOtherNumeric().equals(""))
				&& Integer.parseInt(emvTxnStartResponse.getAmountOtherNumeric()) > 0) {
			// With an accepted cash back of more than zero, the transaction type is set to "09"
			// and the other amount is sent as 12 digits. The floor limit is set to eight zeros.
			tags.put(EmvTags.TAG_TRANSACTION_TYPE.tagName(), "09");
			mainAmount = Long.parseLong(emvTxnStartResponse.getAmountOtherNumeric());

			String amountNumeric = String.format("%012d", Long.valueOf(mainAmount));
			tags.put(EmvTags.TAG_OTHER_AMOUNT.tagName(), amountNumeric);
			tags.put(EmvTags.TAG_FLOOR_LIMIT.tagName(), "00000000");
		}

		StringBuilder message = new StringBuilder();
		tags.entrySet().forEach(e -> CommandPreparationUtility.addTagLengthAndValue(e.getKey(), e.getValue(), message));
		CommandPreparationUtility.computeDataLength(message);
		// Here the template length is passed as null, unlike the start commands, and
		// computeDataLength runs before the wrap as well as after it.
		CommandPreparationUtility.addTemplate(message, "E0", null);
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.addAdditionalFields(message, "DE", "D2", "00", "00");
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.appendPrologue(message);

		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(message.toString()));
	}

	/**
	 * Contactless host continue: an approval, where the decision is 1, sends tag 89 with the auth
	 * code and C0 01 01. Any other decision sends twelve zeros and C0 01 00.
	 */
	public byte[] prepareCtlsHostContinueTransaction(SecondGenAcDriverParam secondGenDriverParam) {

		StringBuilder command = new StringBuilder();
		String authcode = secondGenDriverParam.getAuthorisationCode();
		int authDecision = secondGenDriverParam.getAuthorisationDecision();

		if (authDecision == 1) {
			// keep only the part before the '|' separator
			if (authcode.contains("|")) {
				int index = authcode.indexOf('|');
				authcode = authcode.substring(0, index);
			}
			authcode = "000000" + authcode;
			String authCodeLength = Hex.byteToString(authcode.length() / 2);
			command.append("89").append(authCodeLength).append(authcode);
			command.append("C0").append("01").append("01");
		} else {
			authcode = "000000000000";
			String authCodeLength = Hex.byteToString(authcode.length() / 2);
			command.append("89").append(authCodeLength).append(authcode);
			command.append("C0").append("01").append("00");
		}

		CommandPreparationUtility.addTemplate(command, "E0", Hex.byteToString(command.length() / 2));
		CommandPreparationUtility.computeDataLength(command);
		// The wrapped tags go out with header fields C0 A1 00 00.
		CommandPreparationUtility.addAdditionalFields(command, "C0", "A1", "00", "00");
		CommandPreparationUtility.computeDataLength(command);
		CommandPreparationUtility.appendPrologue(command);
		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(command.toString()));
	}

	/**
	 * Second generate AC request. The C0 flag is "00" for response codes "Z3" and "05" and "01"
	 * for any other accepted code. The code is converted with Hex.stringToHex before it is tagged.
	 */
	public byte[] prepareSecondGenAcRequest(SecondGenAcDriverParam secondGenDriverParam) {
		StringBuilder message = new StringBuilder();
		String issuerscriptData = null;
		String authresponseCode = null;
		String issuerAuthenticationData = null;

		if (Hex.isValueCorrect(secondGenDriverParam.getAuthorisationResponseCode())) {
			authresponseCode = secondGenDriverParam.getAuthorisationResponseCode();

			if (authresponseCode.equals("Z3") || authresponseCode.equals("05")) {
				message.append("C00100");
			} else {
				message.append("C00101");
			}
			authresponseCode = Hex.stringToHex(authresponseCode);
			CommandPreparationUtility.addTagLengthAndValue(EmvTags.AUTHORISATION_RESPONSE_CODE.tagName(),
					authresponseCode, message);
		}
		/** Retrieving issuer Script from 2nd GenAc request */
		if (Hex.isValueCorrect(secondGenDriverParam.getIssuerScriptTemplate2())) {
			// The issuer script is appended as given, with no tag or length added. It is skipped
			// when it contains a run of fifteen F characters.
			issuerscriptData = secondGenDriverParam.getIssuerScriptTemplate2();
			if (!issuerscriptData.contains("FFFFFFFFFFFFFFF"))
				message.append(issuerscriptData);
		}

		if (Hex.isValueCorrect(secondGenDriverParam.getIssuerAuthenticationData())) {
			issuerAuthenticationData = secondGenDriverParam.getIssuerAuthenticationData();
			// Issuer authentication data is skipped when it starts with "-" or contains fifteen F
			// characters in a row. Otherwise it is tagged and appended.
			if (!issuerAuthenticationData.startsWith("-")
					&& !issuerAuthenticationData.contains("FFFFFFFFFFFFFFF"))
				CommandPreparationUtility.addTagLengthAndValue(EmvTags.ISSUER_AUTHENTICATION_DATA.tagName(),
						issuerAuthenticationData, message);
		}

		CommandPreparationUtility.computeDataLength(message);
		// The test counts hex characters rather than bytes. Longer content gets the template tag
		// "E081", where 81 is the BER marker for a one-byte length that follows.
		if (message.length() > 127)
			CommandPreparationUtility.addTemplate(message, "E081", null);
		else
			CommandPreparationUtility.addTemplate(message, "E0", null);
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.addAdditionalFields(message, "DE", "D2", "00", "00");
		CommandPreparationUtility.computeDataLength(message);
		CommandPreparationUtility.appendPrologue(message);
		return CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(message.toString()));
	}
}

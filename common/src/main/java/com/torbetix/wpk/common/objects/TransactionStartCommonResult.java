/*
 * Collects what a card read, keyed entry or first GenAC found, as plain fields that the producing
 * code fills one setter at a time. Nothing here derives one field from another, so any field not
 * set stays null or false, and a reader must check for null before use. The outcome is spread over
 * independent fields: two ResponseCodes, a TerminalDecision and a TransactionProcessedStatus. Each
 * is set on its own, and setting one never clears or changes another.
 */
package com.torbetix.wpk.common.objects;

import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.TransactionProcessedStatus;

/** What a card read, keyed entry or first GenAC found; tag values are upper-case hex text. */
public class TransactionStartCommonResult {

	/**
	 * Hex text like the other tag values; nothing here links it to cashBackOfferAccepted, which is
	 * set separately.
	 */
	private String amountOtherNumeric;
	private String applicationIdentifier;
	private String applicationLabel;
	/**
	 * Kept apart from keyedPrimaryAccountNumber; the two are never merged here, so a reader must
	 * choose which one to use.
	 */
	private String applicationPrimaryAccountNumber;
	private String cardIssuerCode;
	private String cardStatusInformation;
	private String cardTransactionQualifier;
	/**
	 * The fields from chdEncryptionType to initializationVector are set independently, and nothing
	 * here checks that they belong together.
	 */
	private String chdEncryptionType;
	private String chdEncryptionData;
	private String chdksn;
	private String initializationVector;
	private String cryptogramInformationData;
	private String keyboardStatus;
	private String keyedPrimaryAccountNumber;
	/** Keyed expiry date, YYMM, and card verification value (card not present). */
	private String keyedExpiryDate;
	private String keyedCvv;
	private String outcomeParameterSet;
	/**
	 * pinResult and pinRetryCount are text, not numbers, so a caller compares or parses them
	 * itself.
	 */
	private String pinResult;
	private String pinRetryCount;
	/**
	 * Holds a two-digit entry mode: either a PosEntryModes code such as "90" for a full stripe
	 * read or "01" for keyed entry, or "07" or "91" as the PED reports contactless reads in tag
	 * 9F39.
	 */
	private String posEntryMode;
	private String responseStatus;
	private String responseTemplate;
	private String serviceCode;
	private String terminalVerificationResult;
	/**
	 * timeOutStatus and timeOutStatusCtls are separate fields; setting one leaves the other as it
	 * was, so both may carry a value at once.
	 */
	private String timeOutStatus;
	private String timeOutStatusCtls;
	/**
	 * Has the same name as the field in TransactionStartCommonParam but is a separate value;
	 * neither class copies into the other, so this holds only what the producer set after the
	 * read.
	 */
	private String totalTransactionAmount;
	/**
	 * Stored and returned unchanged; parsing it is left to the reader.
	 */
	private String track2Data;
	/**
	 * Has the same name as the param's currency code, yet is a separate field set on its own.
	 */
	private String transactionCurrencyCode;
	private String transactionStatus;
	/**
	 * All four flags start false, so a false here cannot tell "not accepted" from "never set".
	 */
	private boolean cashBackOfferAccepted;
	private boolean onlinePin;
	/**
	 * Separate from TransactionStartCommonParam's contactlessMode; nothing copies the requested
	 * mode here, so this reflects only what the producer set.
	 */
	private boolean contactlessMode;
	private boolean dccOfferAccepted;
	/**
	 * errorCode and successfulResponse are independent; a reader should not assume exactly one of
	 * them is set, since neither setter clears the other.
	 */
	private ResponseCodes errorCode;
	private ResponseCodes successfulResponse;
	/**
	 * Null until set, which differs from NOT_APPLICABLE, so a reader must handle both.
	 */
	private TerminalDecision terminalDecision;
	/**
	 * TransactionProcessedStatus lists only two fallback paths, so a read without fallback can
	 * only be shown by leaving this null.
	 */
	private TransactionProcessedStatus transactionProcessedStatus;

	public String getAmountOtherNumeric() {
		return amountOtherNumeric;
	}

	public void setAmountOtherNumeric(String amountOtherNumeric) {
		this.amountOtherNumeric = amountOtherNumeric;
	}

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public void setApplicationIdentifier(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}

	public String getApplicationLabel() {
		return applicationLabel;
	}

	public void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	public String getApplicationPrimaryAccountNumber() {
		return applicationPrimaryAccountNumber;
	}

	public void setApplicationPrimaryAccountNumber(String applicationPrimaryAccountNumber) {
		this.applicationPrimaryAccountNumber = applicationPrimaryAccountNumber;
	}

	public String getCardIssuerCode() {
		return cardIssuerCode;
	}

	public void setCardIssuerCode(String cardIssuerCode) {
		this.cardIssuerCode = cardIssuerCode;
	}

	public String getCardStatusInformation() {
		return cardStatusInformation;
	}

	public void setCardStatusInformation(String cardStatusInformation) {
		this.cardStatusInformation = cardStatusInformation;
	}

	public String getCardTransactionQualifier() {
		return cardTransactionQualifier;
	}

	public void setCardTransactionQualifier(String cardTransactionQualifier) {
		this.cardTransactionQualifier = cardTransactionQualifier;
	}

	public String getChdEncryptionType() {
		return chdEncryptionType;
	}

	public void setChdEncryptionType(String chdEncryptionType) {
		this.chdEncryptionType = chdEncryptionType;
	}

	public String getChdEncryptionData() {
		return chdEncryptionData;
	}

	public void setChdEncryptionData(String chdEncryptionData) {
		this.chdEncryptionData = chdEncryptionData;
	}

	public String getChdksn() {
		return chdksn;
	}

	public void setChdksn(String chdksn) {
		this.chdksn = chdksn;
	}

	public String getInitializationVector() {
		return initializationVector;
	}

	public void setInitializationVector(String initializationVector) {
		this.initializationVector = initializationVector;
	}

	public String getCryptogramInformationData() {
		return cryptogramInformationData;
	}

	public void setCryptogramInformationData(String cryptogramInformationData) {
		this.cryptogramInformationData = cryptogramInformationData;
	}

	public String getKeyboardStatus() {
		return keyboardStatus;
	}

	public void setKeyboardStatus(String keyboardStatus) {
		this.keyboardStatus = keyboardStatus;
	}

	public String getKeyedPrimaryAccountNumber() {
		return keyedPrimaryAccountNumber;
	}

	public void setKeyedPrimaryAccountNumber(String keyedPrimaryAccountNumber) {
		this.keyedPrimaryAccountNumber = keyedPrimaryAccountNumber;
	}

	public String getKeyedExpiryDate() {
		return keyedExpiryDate;
	}

	public void setKeyedExpiryDate(String keyedExpiryDate) {
		this.keyedExpiryDate = keyedExpiryDate;
	}

	public String getKeyedCvv() {
		return keyedCvv;
	}

	public void setKeyedCvv(String keyedCvv) {
		this.keyedCvv = keyedCvv;
	}

	public String getOutcomeParameterSet() {
		return outcomeParameterSet;
	}

	public void setOutcomeParameterSet(String outcomeParameterSet) {
		this.outcomeParameterSet = outcomeParameterSet;
	}

	public String getPinResult() {
		return pinResult;
	}

	public void setPinResult(String pinResult) {
		this.pinResult = pinResult;
	}

	public String getPinRetryCount() {
		return pinRetryCount;
	}

	public void setPinRetryCount(String pinRetryCount) {
		this.pinRetryCount = pinRetryCount;
	}

	public String getPosEntryMode() {
		return posEntryMode;
	}

	public void setPosEntryMode(String posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getResponseTemplate() {
		return responseTemplate;
	}

	public void setResponseTemplate(String responseTemplate) {
		this.responseTemplate = responseTemplate;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getTerminalVerificationResult() {
		return terminalVerificationResult;
	}

	public void setTerminalVerificationResult(String terminalVerificationResult) {
		this.terminalVerificationResult = terminalVerificationResult;
	}

	public String getTimeOutStatus() {
		return timeOutStatus;
	}

	public void setTimeOutStatus(String timeOutStatus) {
		this.timeOutStatus = timeOutStatus;
	}

	public String getTimeOutStatusCtls() {
		return timeOutStatusCtls;
	}

	public void setTimeOutStatusCtls(String timeOutStatusCtls) {
		this.timeOutStatusCtls = timeOutStatusCtls;
	}

	public String getTotalTransactionAmount() {
		return totalTransactionAmount;
	}

	public void setTotalTransactionAmount(String totalTransactionAmount) {
		this.totalTransactionAmount = totalTransactionAmount;
	}

	public String getTrack2Data() {
		return track2Data;
	}

	public void setTrack2Data(String track2Data) {
		this.track2Data = track2Data;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public boolean isCashBackOfferAccepted() {
		return cashBackOfferAccepted;
	}

	public void setCashBackOfferAccepted(boolean cashBackOfferAccepted) {
		this.cashBackOfferAccepted = cashBackOfferAccepted;
	}

	public boolean isOnlinePin() {
		return onlinePin;
	}

	public void setOnlinePin(boolean onlinePin) {
		this.onlinePin = onlinePin;
	}

	public boolean isContactlessMode() {
		return contactlessMode;
	}

	public void setContactlessMode(boolean contactlessMode) {
		this.contactlessMode = contactlessMode;
	}

	public boolean isDccOfferAccepted() {
		return dccOfferAccepted;
	}

	public void setDccOfferAccepted(boolean dccOfferAccepted) {
		this.dccOfferAccepted = dccOfferAccepted;
	}

	public ResponseCodes getErrorCode() {
		return errorCode;
	}

	/**
	 * Stores the given code as is; passing null clears an error set earlier.
	 */
	public void setErrorCode(ResponseCodes errorCode) {
		this.errorCode = errorCode;
	}

	public ResponseCodes getSuccessfulResponse() {
		return successfulResponse;
	}

	public void setSuccessfulResponse(ResponseCodes successfulResponse) {
		this.successfulResponse = successfulResponse;
	}

	public TerminalDecision getTerminalDecision() {
		return terminalDecision;
	}

	/**
	 * Overwrites any earlier decision; the last call wins.
	 */
	public void setTerminalDecision(TerminalDecision terminalDecision) {
		this.terminalDecision = terminalDecision;
	}

	public TransactionProcessedStatus getTransactionProcessedStatus() {
		return transactionProcessedStatus;
	}

	/**
	 * Accepts null, which leaves no fallback recorded.
	 */
	public void setTransactionProcessedStatus(TransactionProcessedStatus transactionProcessedStatus) {
		this.transactionProcessedStatus = transactionProcessedStatus;
	}
}

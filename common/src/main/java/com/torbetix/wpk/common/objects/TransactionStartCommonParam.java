/*
 * Carries the inputs a caller fills in before a card read and first GenAC, as plain text and flags
 * set one at a time. Nothing here parses, validates or defaults a value, so each String stays null
 * and each flag false until set. Converting the text (seconds, milliseconds, minor or major units)
 * falls to whoever reads it.
 */
package com.torbetix.wpk.common.objects;

/** What a card read and first GenAC are started with; amounts are text in minor units unless noted. */
public class TransactionStartCommonParam {

	/** Numeric text, e.g. "0" sale, "20" refund. */
	private String transactionType;
	/**
	 * Minor units, while the contactless limit is in major units: "10000" here and "100.00" there
	 * are the same amount in a currency with two decimals, so one must be scaled before the two
	 * are compared.
	 */
	private String totalTransactionAmount;
	private String transactionCurrencyCode;
	/** Seconds; null means the default. */
	private String cardInactivityTimeOut;
	/** Milliseconds. */
	private String pinVerificationTimeOut;
	/**
	 * Given as a CountryCode value's text, e.g. "826" for the United Kingdom.
	 */
	private String defaultCountry;
	/** Major units as decimal text, e.g. "100.00". */
	private String overAllContactLessTxnLimit;
	private boolean cnpIndicator;
	private boolean contactlessMode;
	private boolean onlinePinSupported;
	private boolean pemContactOnly;
	private boolean swipeFallBackNotAllowed;
	private boolean keyedIndicator;

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTotalTransactionAmount() {
		return totalTransactionAmount;
	}

	public void setTotalTransactionAmount(String totalTransactionAmount) {
		this.totalTransactionAmount = totalTransactionAmount;
	}

	public String getTransactionCurrencyCode() {
		return transactionCurrencyCode;
	}

	public void setTransactionCurrencyCode(String transactionCurrencyCode) {
		this.transactionCurrencyCode = transactionCurrencyCode;
	}

	public String getCardInactivityTimeOut() {
		return cardInactivityTimeOut;
	}

	/**
	 * Null is accepted and kept, and the text is not checked to be numeric here.
	 */
	public void setCardInactivityTimeOut(String cardInactivityTimeOut) {
		this.cardInactivityTimeOut = cardInactivityTimeOut;
	}

	public String getPinVerificationTimeOut() {
		return pinVerificationTimeOut;
	}

	/**
	 * Stored as given; a caller reading both timeouts must convert this one from milliseconds, not
	 * seconds.
	 */
	public void setPinVerificationTimeOut(String pinVerificationTimeOut) {
		this.pinVerificationTimeOut = pinVerificationTimeOut;
	}

	public String getDefaultCountry() {
		return defaultCountry;
	}

	public void setDefaultCountry(String defaultCountry) {
		this.defaultCountry = defaultCountry;
	}

	public String getOverAllContactLessTxnLimit() {
		return overAllContactLessTxnLimit;
	}

	public void setOverAllContactLessTxnLimit(String overAllContactLessTxnLimit) {
		this.overAllContactLessTxnLimit = overAllContactLessTxnLimit;
	}

	public boolean isCnpIndicator() {
		return cnpIndicator;
	}

	public void setCnpIndicator(boolean cnpIndicator) {
		this.cnpIndicator = cnpIndicator;
	}

	public boolean isContactlessMode() {
		return contactlessMode;
	}

	public void setContactlessMode(boolean contactlessMode) {
		this.contactlessMode = contactlessMode;
	}

	public boolean isOnlinePinSupported() {
		return onlinePinSupported;
	}

	public void setOnlinePinSupported(boolean onlinePinSupported) {
		this.onlinePinSupported = onlinePinSupported;
	}

	public boolean isPemContactOnly() {
		return pemContactOnly;
	}

	public void setPemContactOnly(boolean pemContactOnly) {
		this.pemContactOnly = pemContactOnly;
	}

	public boolean isSwipeFallBackNotAllowed() {
		return swipeFallBackNotAllowed;
	}

	public void setSwipeFallBackNotAllowed(boolean swipeFallBackNotAllowed) {
		this.swipeFallBackNotAllowed = swipeFallBackNotAllowed;
	}

	public boolean isKeyedIndicator() {
		return keyedIndicator;
	}

	public void setKeyedIndicator(boolean keyedIndicator) {
		this.keyedIndicator = keyedIndicator;
	}
}

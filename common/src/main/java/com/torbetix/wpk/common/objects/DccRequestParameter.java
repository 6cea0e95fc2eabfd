/*
 * A mutable holder for the data sent with a DCC offer request. It carries identifiers, country and
 * currency codes, the amount, the application version, card data with its encryption fields, and
 * the transaction type. Every field is a String and null until set. Setters store values as given,
 * with no checks or conversions, so formats such as the amount's units are up to whoever fills the
 * object.
 */
package com.torbetix.wpk.common.objects;

/** What is sent to ask for a DCC offer. */
public class DccRequestParameter {

	/**
	 * tid and mid are kept as given, and nothing here checks their length or content.
	 */
	private String tid;
	private String mid;
	private String terminalSerial;
	private String countryCode;
	private String currencyCode;
	/**
	 * Held as text, unlike the double amounts of DccResponse, so leading zeros pass through
	 * unchanged.
	 */
	private String totalTransactionAmount;
	private String applicationVersion;
	/**
	 * chdEncryptionType, chdEncryptionData, chdksn and initializationVector are separate texts.
	 * This class neither ties them together nor checks them.
	 */
	private String chdEncryptionType;
	private String chdEncryptionData;
	private String chdksn;
	private String initializationVector;
	/**
	 * Held in full as given; nothing here masks the card number.
	 */
	private String applicationPrimaryAccountNumber;
	/**
	 * Free text; no set of allowed values is enforced.
	 */
	private String transactionType;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getTerminalSerial() {
		return terminalSerial;
	}

	public void setTerminalSerial(String terminalSerial) {
		this.terminalSerial = terminalSerial;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getTotalTransactionAmount() {
		return totalTransactionAmount;
	}

	public void setTotalTransactionAmount(String totalTransactionAmount) {
		this.totalTransactionAmount = totalTransactionAmount;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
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

	public String getApplicationPrimaryAccountNumber() {
		return applicationPrimaryAccountNumber;
	}

	public void setApplicationPrimaryAccountNumber(String applicationPrimaryAccountNumber) {
		this.applicationPrimaryAccountNumber = applicationPrimaryAccountNumber;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}

/*
 * The DCC offer returned by MessageCallback.getDccOffer. It holds the converted amount and the
 * rate as doubles, the currency name and code, the merchant currency codes, and the original
 * amount as text. Unset doubles read 0.0 and unset texts read null.
 */
package com.torbetix.wpk.common.objects;

/** A DCC offer: the amount in the cardholder's currency and the rate. */
public class DccResponse {

	/**
	 * Doubles carry binary floating-point rounding, unlike the text amount in minor units.
	 */
	private double dccAmount;
	private double exchangeRate;
	/**
	 * The name and the code are separate fields and are not checked against each other.
	 */
	private String dccCurrencyName;
	private String dccCurrencyCode;
	private String merchantCurrencyCodes;
	/** The original amount in minor units. */
	private String transactionAmount;

	public double getDccAmount() {
		return dccAmount;
	}

	public void setDccAmount(double dccAmount) {
		this.dccAmount = dccAmount;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getDccCurrencyName() {
		return dccCurrencyName;
	}

	public void setDccCurrencyName(String dccCurrencyName) {
		this.dccCurrencyName = dccCurrencyName;
	}

	public String getDccCurrencyCode() {
		return dccCurrencyCode;
	}

	public void setDccCurrencyCode(String dccCurrencyCode) {
		this.dccCurrencyCode = dccCurrencyCode;
	}

	public String getMerchantCurrencyCodes() {
		return merchantCurrencyCodes;
	}

	public void setMerchantCurrencyCodes(String merchantCurrencyCodes) {
		this.merchantCurrencyCodes = merchantCurrencyCodes;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
}

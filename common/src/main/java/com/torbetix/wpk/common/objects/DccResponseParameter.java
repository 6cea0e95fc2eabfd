/*
 * Holds the cardholder's answer to a DCC offer: an accepted flag and copies of the offer's amount,
 * currency name, rate, merchant currency codes and total amount.
 */
package com.torbetix.wpk.common.objects;

/** The cardholder's answer to a DCC offer; the offer's fields are set only when it is accepted. */
public class DccResponseParameter {

	/**
	 * False until set. While it stays false the other fields keep their defaults: 0.0 for the
	 * doubles and null for the texts.
	 */
	private boolean dccOfferAccepted;
	private double dccAmount;
	private String dccCurrencyName;
	private double exchangeRate;
	private String merchantCurrencyCodes;
	/**
	 * This field uses DccRequestParameter's name, whereas DccResponse names its amount text field
	 * transactionAmount.
	 */
	private String totalTransactionAmount;

	public boolean isDccOfferAccepted() {
		return dccOfferAccepted;
	}

	public void setDccOfferAccepted(boolean dccOfferAccepted) {
		this.dccOfferAccepted = dccOfferAccepted;
	}

	public double getDccAmount() {
		return dccAmount;
	}

	public void setDccAmount(double dccAmount) {
		this.dccAmount = dccAmount;
	}

	public String getDccCurrencyName() {
		return dccCurrencyName;
	}

	public void setDccCurrencyName(String dccCurrencyName) {
		this.dccCurrencyName = dccCurrencyName;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getMerchantCurrencyCodes() {
		return merchantCurrencyCodes;
	}

	public void setMerchantCurrencyCodes(String merchantCurrencyCodes) {
		this.merchantCurrencyCodes = merchantCurrencyCodes;
	}

	public String getTotalTransactionAmount() {
		return totalTransactionAmount;
	}

	public void setTotalTransactionAmount(String totalTransactionAmount) {
		this.totalTransactionAmount = totalTransactionAmount;
	}
}

package com.torbetix.wpk.common.objects;

/** The cardholder's cash back answer: accepted or not, and the amount in minor units. */
public class CashBackResponseParameter {

	private boolean cashBackOfferAccepted;
	private String cashBackAmount;

	public boolean isCashBackOfferAccepted() {
		return cashBackOfferAccepted;
	}

	public void setCashBackOfferAccepted(boolean cashBackOfferAccepted) {
		this.cashBackOfferAccepted = cashBackOfferAccepted;
	}

	public String getCashBackAmount() {
		return cashBackAmount;
	}

	public void setCashBackAmount(String cashBackAmount) {
		this.cashBackAmount = cashBackAmount;
	}
}

package com.torbetix.wpk.hal.device.wrapper.objects;

/** How a transaction is ended on the PED. */
public class TransactionEndWrapperParam {

	/** Shown while waiting for the card to be removed. */
	private String displayMessage;

	public String getDisplayMessage() {
		return displayMessage;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}
}

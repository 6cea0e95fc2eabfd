package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.wpkenum.ResponseCodes;

/** Whether the card was removed, and the error that ended the transaction, if any. */
public class TransactionEndWrapperResult {

	private boolean cardRemoved;
	private ResponseCodes errorCodes;

	public boolean isCardRemoved() {
		return cardRemoved;
	}

	public void setCardRemoved(boolean cardRemoved) {
		this.cardRemoved = cardRemoved;
	}

	public ResponseCodes getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(ResponseCodes errorCodes) {
		this.errorCodes = errorCodes;
	}
}

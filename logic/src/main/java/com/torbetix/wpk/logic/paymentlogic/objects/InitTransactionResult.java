package com.torbetix.wpk.logic.paymentlogic.objects;

/** What the start of a transaction found out about the PED; its serial goes into the DCC request. */
public class InitTransactionResult {

	private String serialNumber;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}

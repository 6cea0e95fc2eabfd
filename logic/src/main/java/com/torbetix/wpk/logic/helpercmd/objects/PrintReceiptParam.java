package com.torbetix.wpk.logic.helpercmd.objects;

/** The receipt text to print on the PED printer. */
public class PrintReceiptParam {

	private String receipt;

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}

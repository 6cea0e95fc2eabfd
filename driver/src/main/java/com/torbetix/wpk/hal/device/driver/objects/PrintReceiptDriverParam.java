package com.torbetix.wpk.hal.device.driver.objects;

/** A receipt to print on the PED; lines end with '\n'. */
public class PrintReceiptDriverParam {

	private String receipt;

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}

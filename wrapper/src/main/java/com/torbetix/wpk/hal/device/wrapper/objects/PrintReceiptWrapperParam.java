package com.torbetix.wpk.hal.device.wrapper.objects;

/** A receipt to print on the PED; lines end with '\n'. */
public class PrintReceiptWrapperParam {

	private String receipt;

	public String getReceipt() {
		return receipt;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}

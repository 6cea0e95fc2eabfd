package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

/**
 * Tags and transaction types of the contactless start (C0 A0). tagValue() is the EMV tag as
 * upper-case hex, the same tags the contact start (DE D1) writes literally; transactionTypeValue()
 * is the transaction type as the kernel's caller gives it (the EMV 9C value: 00 sale, 20 refund,
 * 30 balance enquiry, here the card check). Each constant has one of the two; the other is null or
 * -1.
 */
public enum TransactionTagInfo {
	TAG_TRANSACTION_TYPE("9C", -1),
	TAG_TRANSACTION_DATE("9A", -1),
	TAG_TRANSACTION_TIME("9F21", -1),
	/** Sent as "0" followed by this value, so it must stay one digit. */
	TAG_TRANSACTION_TYPE_SALE(null, 0),
	TAG_TRANSACTION_TYPE_CHECKCARD(null, 30),
	TAG_TRANSACTION_TYPE_REFUND(null, 20);

	private final String tagValue;
	private final int transactionTypeValue;

	TransactionTagInfo(String tagValue, int transactionTypeValue) {
		this.tagValue = tagValue;
		this.transactionTypeValue = transactionTypeValue;
	}

	public String tagValue() {
		return tagValue;
	}

	public int transactionTypeValue() {
		return transactionTypeValue;
	}
}

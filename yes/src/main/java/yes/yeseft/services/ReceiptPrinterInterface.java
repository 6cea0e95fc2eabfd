package yes.yeseft.services;

/**
 * A printer of receipts.
 */
public interface ReceiptPrinterInterface {

	/** Prints the VAT refund voucher. */
	void vatReceipt(String voucher);
}

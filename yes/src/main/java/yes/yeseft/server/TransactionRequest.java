package yes.yeseft.server;

/**
 * The POS's request for a transaction: its type, amount (minor units) and reference.
 */
public class TransactionRequest {

	/** The transaction type of a sale. */
	public static final int SALE = 1;

	private final int txnType;
	private final long amount;
	private final String txnReference;

	public TransactionRequest(int txnType, long amount, String txnReference) {
		this.txnType = txnType;
		this.amount = amount;
		this.txnReference = txnReference;
	}

	public int getTxnType() {
		return txnType;
	}

	public long getAmount() {
		return amount;
	}

	public String getTxnReference() {
		return txnReference;
	}
}

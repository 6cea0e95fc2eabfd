package yes.yeseft.server;

/**
 * The result of a transaction's authorisation.
 */
public class TransactionResponse {

	/** The result of an approved transaction. */
	public static final int APPROVED = 1;

	private final int txnResult;

	public TransactionResponse(int txnResult) {
		this.txnResult = txnResult;
	}

	public int getTxnResult() {
		return txnResult;
	}
}

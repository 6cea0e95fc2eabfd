package YESPay.Ingenico;

/**
 * The amount (minor units) and currency (ISO 4217 numeric, 4 digits) the card terminal processes the
 * transaction in.
 */
public class TerminalTxnProcessingData {

	private int amount;
	private String currencyCode;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}

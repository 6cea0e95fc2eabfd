package jpos;

import java.util.Currency;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import yes.yeseft.server.EVTTransactionManager;

/**
 * The EFT device: its settings, its EVT manager (which drives the card terminal), the sale (type,
 * amount, currency), the card read from the terminal, and the terminal's logging and data.
 */
public class YESEFT {

	/** The terminal's logging and its data of the transaction. */
	public final Terminal terminal = new Terminal();

	private final EFTConfig config;
	private final EVTTransactionManager evtManager;
	private final boolean dccFlag;
	private boolean asyncMode = true;
	private int transactionType;
	private long amount;
	private String currencyCode;
	private int chipStripeOrKeyed;
	private String cardNumber;

	/** Reads the settings (DCC is on unless dcc.enabled=false) and creates the EVT manager. */
	public YESEFT() {
		config = new EFTConfig();
		dccFlag = !"false".equalsIgnoreCase(config.getProperty("dcc.enabled"));
		evtManager = new EVTTransactionManager(this, config);
	}

	public EVTTransactionManager getEVTManager() {
		return evtManager;
	}

	public EFTConfig getConfig() {
		return config;
	}

	/** Whether DCC may be offered on this terminal. */
	public boolean getDCCFlag() {
		return dccFlag;
	}

	public boolean getAsyncMode() {
		return asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) {
		this.asyncMode = asyncMode;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	/** The amount in minor units of the currency. */
	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	/** The ISO 4217 numeric code of the currency, as 4 digits (e.g. 0826). */
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/** The ISO 4217 letter code of the currency (e.g. GBP), or null when the numeric code is none known. */
	public String getCurrencyAbbr() {
		if (currencyCode == null) {
			return null;
		}
		int numericCode = Integer.parseInt(currencyCode.trim());
		for (Currency currency : Currency.getAvailableCurrencies()) {
			if (currency.getNumericCode() == numericCode) {
				return currency.getCurrencyCode();
			}
		}
		return null;
	}

	/** How the card was read: the POS entry mode (5 chip, 7 contactless, 90 stripe, 1 keyed), 0 with no card. */
	public int getChipStripeOrKeyed() {
		return chipStripeOrKeyed;
	}

	/** The number of the card read, or null with no card. */
	public String getCardNumber() {
		return cardNumber;
	}

	/** Reads the card on the terminal, waiting at most the timeout (ms) for it. */
	public void checkCard(String txnReference, int timeout) {
		String[] card = evtManager.terminalTxnCommandsiPP350.readCard(timeout);
		chipStripeOrKeyed = card == null ? 0 : Integer.parseInt(card[0]);
		cardNumber = card == null ? null : card[1];
		terminal.logging.log(this, 0, 1, "checkCard " + txnReference + ": " + (card == null ? "no card" : "entry mode " + card[0]));
	}

	/** Shows the terminal's message of that id (hex, e.g. 0E); an empty id clears it. */
	public void displayMessage(String messageId) {
		evtManager.terminalTxnCommandsiPP350.displayMessage(messageId);
	}

	/** The terminal's logging and data. */
	public static class Terminal {

		public final Logging logging = new Logging();
		public final Hashtable<String, Object> terminalData = new Hashtable<String, Object>();
	}

	/** Writes log lines under the class of the object that logs. */
	public static class Logging {

		public void log(Object source, int category, int level, String message) {
			Logger.getLogger(source.getClass()).info("[" + category + "/" + level + "] " + message);
		}
	}
}

package yes.yeseft.server;

import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpos.EFTConfig;
import jpos.YESEFT;

import org.apache.log4j.Logger;

import yes.yeseft.server.dccvat.DccAndVateResponseParser;
import yes.yeseft.services.ReceiptPrinterInterface;
import YESPay.Ingenico.TerminalTxnCommandsiPP350;

/**
 * Runs the EFT device's transactions for the POS: the POS's request, the EVT window (messages and the
 * Cancel button), the hosted POS's view, the card terminal, the response timer, receipts, output
 * messages to the POS and the state of the transaction.
 */
public class EVTTransactionManager {

	/** The state between transactions. */
	public static final int INIT_STATE = 0;
	/** The state after a transaction failed. */
	public static final int ERROR_STATE = 1;

	public final YESEFT yeseft;
	public TransactionRequest request;
	public String rateStr;
	public String offerStr;
	public final TransactionProgressData transactionProgressData = new TransactionProgressData();
	public final View view = new View();
	public final EVTWindow evtWindow = new EVTWindow();
	public final TerminalTxnCommandsiPP350 terminalTxnCommandsiPP350;
	/** Whether receipts print on the terminal's own printer. */
	public boolean IWLPrinterFlag;
	public boolean BUSY;

	private final Logger logger = Logger.getLogger(EVTTransactionManager.class);
	private final ReceiptHandler receiptHandler;
	private Timer responseTimer;
	private int state = INIT_STATE;
	private int outputMessage = -1;

	/**
	 * Takes from the settings the terminal's address (terminal.address), the receipt port
	 * (receipt.address) and whether the terminal prints receipts (iwl.printer).
	 */
	public EVTTransactionManager(YESEFT yeseft, EFTConfig config) {
		this.yeseft = yeseft;
		terminalTxnCommandsiPP350 = new TerminalTxnCommandsiPP350(config.getAddress("terminal.address"));
		receiptHandler = new ReceiptHandler(config);
		transactionProgressData.SendReceipt_g = config.getAddress("receipt.address") != null;
		IWLPrinterFlag = Boolean.parseBoolean(config.getProperty("iwl.printer"));
	}

	public Logger getLogger() {
		return logger;
	}

	/** The amount with two decimals, or the text as it is when it isn't a number. */
	public String dccAmountCalculation(String amount) {
		try {
			return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			return amount;
		}
	}

	public void displayUserMessage(String message) {
		evtWindow.userMessage.setText(message);
		logger.info("User message: " + message);
	}

	public void displayAdditionalMessage(String message) {
		evtWindow.additionalMessage.setText(message);
		logger.info("Additional message: " + message);
	}

	/** Starts the response timer: when it runs out, the transaction fails. */
	public synchronized void startResponseTimer(int timeout) {
		stopResponseTimer();
		responseTimer = new Timer("EVT response timer", true);
		responseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				logger.error("The response timer ran out");
				handleEVTError();
			}
		}, timeout);
	}

	public synchronized void stopResponseTimer() {
		if (responseTimer != null) {
			responseTimer.cancel();
			responseTimer = null;
		}
	}

	/** Sends the output message of that number to the POS. */
	public void sendOutputMessage(int message) {
		outputMessage = message;
		logger.info("Output message " + message);
	}

	/** The last output message sent to the POS, -1 before any. */
	public int getOutputMessage() {
		return outputMessage;
	}

	public int getState() {
		return state;
	}

	/** Ends the transaction: ready for the next. */
	public void gotoInitState() {
		stopResponseTimer();
		state = INIT_STATE;
		BUSY = false;
		displayUserMessage("");
		displayAdditionalMessage("");
	}

	/** Fails the transaction. */
	public void handleEVTError() {
		stopResponseTimer();
		state = ERROR_STATE;
		BUSY = false;
		displayUserMessage(MessageResource.getMessage("evtError", "TRANSACTION ERROR"));
		logger.error("EVT error in the transaction " + (request == null ? null : request.getTxnReference()));
	}

	/** The VAT refund voucher of the transaction, or null when it has none. */
	public String isFintraxResponseProcessing() {
		return Boolean.TRUE.equals(yeseft.terminal.terminalData.get("isFintraxRequestPro"))
				? (String) yeseft.terminal.terminalData.get(DccAndVateResponseParser.VAT_REFUND_VOUCHER) : null;
	}

	public ReceiptHandler getReceiptHandler() {
		return receiptHandler;
	}

	/** The terminal's printer. */
	public ReceiptPrinterInterface getReceiptPrinterCommandObj() {
		return terminalTxnCommandsiPP350;
	}

	/** Keeps the window that shows the EVT window above the others, or not. */
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		Window window = SwingUtilities.getWindowAncestor(evtWindow);
		if (window != null) {
			window.setAlwaysOnTop(alwaysOnTop);
		}
	}

	/** How the transaction is shown. */
	public static class TransactionProgressData {

		/** The POS hosts the EVT screen. */
		public boolean HostedEVT;
		public boolean evtScreenEnable = true;
		/** Receipts go to the receipt port. */
		public boolean SendReceipt_g;
	}

	/** The hosted POS's view: instruction lines, each a message key ("ClearInstruction" clears its line). */
	public class View {

		public void setInstruction(String instruction) {
			StringBuilder text = new StringBuilder();
			for (String key : instruction.split("\n")) {
				key = key.trim();
				text.append('|').append("ClearInstruction".equals(key) ? "" : MessageResource.getMessage(key, key));
			}
			logger.info("Instruction: " + text.substring(1));
		}
	}

	/** The EVT window: the user message, an additional message and the Cancel button. */
	public static class EVTWindow extends JPanel {

		private static final long serialVersionUID = 1L;

		final JLabel userMessage = new JLabel();
		final JLabel additionalMessage = new JLabel();
		public final JButton btCancel = new JButton("<html><u>C</u>ancel");

		EVTWindow() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(userMessage);
			add(additionalMessage);
			add(btCancel);
		}
	}
}

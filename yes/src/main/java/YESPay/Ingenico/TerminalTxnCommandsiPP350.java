package YESPay.Ingenico;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import yes.yeseft.services.ReceiptPrinterInterface;

/**
 * Commands to the card terminal over TCP. Each command is one connection: one line of tab-separated
 * fields out, one line back.
 * <ul>
 * <li>DISPLAY l1 l2 l3 l4, DISPLAYFONT font size l1 l2 l3 l4, MESSAGE id, PRINT line... : OK</li>
 * <li>WAITKEY ms : KEY code (0D green, 1B red, FF none)</li>
 * <li>CARD ms : CARD entryMode cardNumber, or NOCARD</li>
 * </ul>
 */
public class TerminalTxnCommandsiPP350 implements ReceiptPrinterInterface {

	private static final int ANSWER_TIMEOUT = 5000;

	/** The amount and currency the terminal processes the transaction in. */
	public final TerminalTxnProcessingData terminalTxnProcessingData = new TerminalTxnProcessingData();

	private final InetSocketAddress address;
	private final Logger logger = Logger.getLogger(TerminalTxnCommandsiPP350.class);

	/** @param address the terminal's address, null when none is set */
	public TerminalTxnCommandsiPP350(InetSocketAddress address) {
		this.address = address;
	}

	public void displayText(String line1, String line2, String line3, String line4) {
		send(ANSWER_TIMEOUT, "DISPLAY", line1, line2, line3, line4);
	}

	public void displayTextFont(String line1, String line2, String line3, String line4, String font, String size) {
		send(ANSWER_TIMEOUT, "DISPLAYFONT", font, size, line1, line2, line3, line4);
	}

	/** Waits at most the timeout (ms) for a key; its code, or null when the terminal doesn't answer. */
	public String displayTextWithWaitKey(int timeout) {
		String[] answer = send(timeout + ANSWER_TIMEOUT, "WAITKEY", String.valueOf(timeout));
		return answer != null && answer.length > 1 && "KEY".equals(answer[0]) ? answer[1] : null;
	}

	/** Waits at most the timeout (ms) for a card: its entry mode and number, or null with none. */
	public String[] readCard(int timeout) {
		String[] answer = send(timeout + ANSWER_TIMEOUT, "CARD", String.valueOf(timeout));
		return answer != null && answer.length > 2 && "CARD".equals(answer[0]) ? new String[] { answer[1], answer[2] } : null;
	}

	/** Shows the terminal's own message of that id; an empty id clears it. */
	public void displayMessage(String messageId) {
		send(ANSWER_TIMEOUT, "MESSAGE", messageId);
	}

	/** Prints the voucher on the terminal's printer, line by line. */
	@Override
	public void vatReceipt(String voucher) {
		String[] lines = voucher.split("\r?\n");
		String[] fields = new String[lines.length + 1];
		fields[0] = "PRINT";
		System.arraycopy(lines, 0, fields, 1, lines.length);
		send(ANSWER_TIMEOUT, fields);
	}

	private String[] send(int timeout, String... fields) {
		if (address == null) {
			logger.error("No terminal address is set (terminal.address)");
			return null;
		}
		StringBuilder line = new StringBuilder();
		for (String field : fields) {
			line.append(line.length() == 0 ? "" : "\t").append(field == null ? "" : field.replaceAll("[\t\r\n]", " "));
		}
		try (Socket socket = new Socket()) {
			socket.connect(address, ANSWER_TIMEOUT);
			socket.setSoTimeout(timeout);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(line.append('\n').toString());
			out.flush();
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			return answer == null ? null : answer.split("\t", -1);
		} catch (IOException e) {
			logger.error("Terminal command " + fields[0] + " failed: " + e);
			return null;
		}
	}
}

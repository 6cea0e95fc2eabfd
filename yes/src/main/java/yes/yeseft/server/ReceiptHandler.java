package yes.yeseft.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import jpos.EFTConfig;

import org.apache.log4j.Logger;

/**
 * Where receipts go: the receipt port (receipt.address, the POS listening for receipt text) and the
 * XML printer (xmlprinter.address, a network printer taking an XML document), each over TCP.
 */
public class ReceiptHandler {

	private static final int TIMEOUT = 3000;
	private static final Logger LOGGER = Logger.getLogger(ReceiptHandler.class);

	private final InetSocketAddress receiptPort;
	private final XMLPrinter xmlPrinter;

	public ReceiptHandler(EFTConfig config) {
		receiptPort = config.getAddress("receipt.address");
		InetSocketAddress printer = config.getAddress("xmlprinter.address");
		xmlPrinter = printer == null ? null : new XMLPrinter(printer);
	}

	public boolean isXMLPrinterConfigred() {
		return xmlPrinter != null;
	}

	public XMLPrinter getXMLPrinter() {
		return xmlPrinter;
	}

	/** Sends the text to the receipt port. */
	public void sendDataToReceiptPort(String data) {
		try {
			send(receiptPort, data);
		} catch (IOException e) {
			LOGGER.error("Can't send to the receipt port " + receiptPort + ": " + e);
		}
	}

	private static void send(InetSocketAddress address, String data) throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(address, TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(data);
			out.flush();
		}
	}

	/** A network printer that takes the voucher as an XML document. */
	public static class XMLPrinter {

		private final InetSocketAddress address;

		XMLPrinter(InetSocketAddress address) {
			this.address = address;
		}

		public boolean isConnectionReachable() {
			try (Socket socket = new Socket()) {
				socket.connect(address, TIMEOUT);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public void sendVATVoucherDataToPrinter(String voucher) throws IOException {
			String text = voucher.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			send(address, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<print><text>" + text + "</text><cut/></print>\n");
		}
	}
}

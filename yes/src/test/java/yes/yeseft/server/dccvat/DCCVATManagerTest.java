package yes.yeseft.server.dccvat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jpos.YESEFT;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.dccvat.DccVatServer;
import stubs.eftterminal.EftTerminal;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionResponse;

/** The DCC/VAT jobs against the DCC/VAT server and card terminal stand-ins. */
public class DCCVATManagerTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static final String EUR_CARD = "4761730000000011";
	/**
	 * YESEFT_HOME must be set: new File with a null path throws, so the class would fail to
	 * initialise.
	 */
	private static final File HOME = new File(System.getenv("YESEFT_HOME"));
	private static DccVatServer server;
	private EftTerminal terminal;

	@BeforeClass
	public static void startServer() throws IOException {
		HOME.mkdirs();
		// Port 0 lets the system pick a free port, which is read back later through getPort.
		server = new DccVatServer(0, DccVatServer.load(null));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeTerminal() throws IOException {
		// Each test calls sale at least once, so a terminal is open by the time this runs.
		terminal.close();
	}

	/** A GBP sale of the amount with the card on the terminal and the cardholder's keys; extra settings after. */
	private YESEFT sale(String card, long amount, int serverPort, String... keysAndSettings) throws IOException {
		// A test may run several sales, so the previous terminal is closed before a new one takes
		// its place.
		if (terminal != null) {
			terminal.close();
		}
		List<String> script = new ArrayList<String>();
		script.add("card 5 " + card);
		StringBuilder settings = new StringBuilder("dccvat.namespace=urn:dccvat\ndccvat.url=http://" + HOST + ":" + serverPort + "/dccvat\n");
		// Arguments holding "=" become property lines. The rest become scripted key presses, in
		// the order given, after the card line.
		for (String s : keysAndSettings) {
			if (s.contains("=")) {
				settings.append(s).append('\n');
			} else {
				script.add("key " + s);
			}
		}
		terminal = new EftTerminal(0, script);
		// FileWriter truncates the file, so it holds only this sale's settings plus the new
		// terminal's address.
		try (Writer out = new FileWriter(new File(HOME, "yeseft.properties"))) {
			out.write(settings + "terminal.address=" + HOST + ":" + terminal.getPort() + "\n");
		}
		YESEFT yeseft = new YESEFT();
		// The reference is "REF" plus the amount, for example REF12000, which the confirmation
		// check later looks for on the server.
		yeseft.getEVTManager().request = new TransactionRequest(TransactionRequest.SALE, amount, "REF" + amount);
		yeseft.setAmount(amount);
		yeseft.setCurrencyCode("0826");
		return yeseft;
	}

	/**
	 * Binds a free port and releases it on return, giving a port with nothing listening, so the
	 * DCC/VAT server is unreachable.
	 */
	private static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void processDCCAndVATTransaction() throws Exception {
		YESEFT yeseft = sale(EUR_CARD, 12000, server.getPort(), "0D");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		Map<String, Object> data = yeseft.terminal.terminalData;
		assertEquals(true, data.get("dccOfferAccepted"));
		assertEquals("0978", yeseft.getCurrencyCode());
		assertEquals(14118, yeseft.getEVTManager().terminalTxnCommandsiPP350.terminalTxnProcessingData.getAmount());
		// 12000 minor units is GBP 120.00. At a rate of 1.1765 that is EUR 141.18, stored as
		// 14118.
		assertTrue(terminal.getShown().toString(), terminal.getShown().contains("PAY:EUR 141.18\tGBP 120.00\t1GBP: EUR1.1765\tNO=RED YES=GREEN"));

		yeseft = sale("4564000000000018", 12000, server.getPort(), "0D");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		assertEquals("0036", yeseft.getCurrencyCode());

		// Key 1B declines the offer, so the currency stays 0826.
		yeseft = sale(EUR_CARD, 12000, server.getPort(), "1B");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		assertEquals(false, yeseft.terminal.terminalData.get("dccOfferAccepted"));
		assertEquals("0826", yeseft.getCurrencyCode());

		// the terminal's accept code 00 and its timeout code each end the wait for a key
		yeseft = sale(EUR_CARD, 12000, server.getPort(), "00", "1B");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		assertEquals("0978", yeseft.getCurrencyCode());
		// After a timeout the sale keeps its own currency, even though 0D follows.
		yeseft = sale(EUR_CARD, 12000, server.getPort(), DCCVATManager.DCC_RESPONSE_TIMEOUT, "0D");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		assertEquals("0826", yeseft.getCurrencyCode());

		// For this card no offer is made: nothing is shown on the terminal and both flags are
		// false.
		yeseft = sale("5111110000000018", 12000, server.getPort(), "0D");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		assertEquals(false, yeseft.terminal.terminalData.get("DccResponse_Cash"));
		assertEquals(false, yeseft.terminal.terminalData.get("dccOfferAccepted"));
		assertTrue(terminal.getShown().isEmpty());

		// With the server unreachable, the sale goes on without DCC or VAT and every flag is
		// false.
		yeseft = sale(EUR_CARD, 12000, closedPort(), "0D");
		new DCCVATManager(yeseft).processDCCAndVATTransaction(true, true);
		data = yeseft.terminal.terminalData;
		assertEquals(false, data.get("dccOfferAccepted"));
		assertEquals(false, data.get("isFintraxRequestPro"));
		assertEquals(false, data.get("DccResponse_Cash"));
	}

	@Test
	public void processVatRefundVoucher() throws Exception {
		YESEFT yeseft = sale(EUR_CARD, 12000, server.getPort());
		EVTTransactionManager evtmgr = yeseft.getEVTManager();
		// checkCard runs before the voucher job. An amount of 12000 leads to message 12 and
		// INIT_STATE, while 1000 below ends in ERROR_STATE with -1.
		yeseft.checkCard("REF", 2000);
		new DCCVATManager(yeseft).processVatRefundVoucher();
		assertEquals(12, evtmgr.getOutputMessage());
		assertEquals(EVTTransactionManager.INIT_STATE, evtmgr.getState());

		yeseft = sale(EUR_CARD, 1000, server.getPort());
		evtmgr = yeseft.getEVTManager();
		yeseft.checkCard("REF", 2000);
		new DCCVATManager(yeseft).processVatRefundVoucher();
		assertEquals(-1, evtmgr.getOutputMessage());
		assertEquals(EVTTransactionManager.ERROR_STATE, evtmgr.getState());
	}

	@Test
	public void getDCCandVATConfirmationResponse() throws Exception {
		File voucher = new File(HOME, "VATRefundVoucher.txt");
		voucher.delete();
		YESEFT yeseft = sale(EUR_CARD, 12000, server.getPort(), "0D");
		DCCVATManager manager = new DCCVATManager(yeseft);
		manager.processDCCAndVATTransaction(true, true);
		manager.getDCCandVATConfirmationResponse(new TransactionResponse(TransactionResponse.APPROVED), false);
		String text = new String(Files.readAllBytes(voucher.toPath()), StandardCharsets.UTF_8);
		// The voucher splits the 120.00 gross into 20.00 VAT at 20%, on a net of 100.00.
		assertTrue(text, text.startsWith("VAT REFUND VOUCHER\n") && text.contains("Amount GBP 120.00\nVAT 20% GBP 20.00"));
		// The confirmation can reach the server after the call returns, so this polls every 100 ms
		// for up to 5 seconds.
		for (int i = 0; i < 50 && !server.getConfirmations().toString().contains("REF12000"); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.getConfirmations().toString().contains("<txnReference>REF12000</txnReference><txnResult>1</txnResult>"));

		// The socket listens on loopback with a backlog of 1. The 5-second timeout makes accept
		// fail instead of hanging if no receipt is sent.
		try (ServerSocket receiptPort = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			receiptPort.setSoTimeout(5000);
			voucher.delete();
			yeseft = sale(EUR_CARD, 12000, server.getPort(), "0D", "receipt.address=" + HOST + ":" + receiptPort.getLocalPort());
			manager = new DCCVATManager(yeseft);
			manager.processDCCAndVATTransaction(true, true);
			manager.getDCCandVATConfirmationResponse(new TransactionResponse(TransactionResponse.APPROVED), false);
			try (Socket pos = receiptPort.accept()) {
				text = new String(pos.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			}
			assertTrue(text, text.startsWith("VATREFUNDVOUCHER:VAT REFUND VOUCHER\n"));
			// With receipt.address set, the voucher goes to the socket prefixed with
			// VATREFUNDVOUCHER: and no file is written.
			assertFalse(voucher.exists());
		}
	}
}

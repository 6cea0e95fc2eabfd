package com.torbetix.wpk.logic.helpercmd.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceInfo;
import com.torbetix.wpk.logic.KernelTestSupport;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayHtmlResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuLogicResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuParam;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMessageParam;
import com.torbetix.wpk.logic.helpercmd.objects.KeyedInputParam;
import com.torbetix.wpk.logic.helpercmd.objects.PrintReceiptParam;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The helper commands through HelperCommandsImpl against the PED stand-in, whose script plays the
 * cardholder: the logic objects reach the PED and its answers come back in them.
 */
public class HelperCommandsImplTest extends KernelTestSupport {

	/** The stand-in's log lines that start with the word. */
	private List<String> log(String word) {
		return ped.getLog().stream().filter(line -> line.startsWith(word)).collect(Collectors.toList());
	}

	private static String line(ByteArrayOutputStream captured, String key) {
		// Gives the first captured line containing the key, or "" when there is none, so the
		// contains checks fail instead of throwing.
		return Arrays.stream(captured.toString().split("\\R")).filter(line -> line.contains(key)).findFirst().orElse("");
	}

	@Test
	public void helperCommandsReachThePedAndBringItsAnswers() throws Exception {
		// The script answers the interactive commands in order: menu option 2, then 1234 typed at
		// the keypad entry, then 4711 entered on the HTML page.
		start("serial", "987654321", "ptid", "87654321", "firmware", "2.3.4.5", "sred", "true", "script",
				"menu=2;type=1234;type=4711");
		assertTrue(helper.isConnected());
		DeviceInfo info = helper.getDeviceInfo();
		assertEquals("987654321", info.getSerialNumber());
		assertEquals("87654321", info.getVerifonePtid());
		assertEquals("2.3.4.5", info.getFirmwareVersion());
		assertTrue(info.isSredEnable());
		assertEquals("987654321", helper.getDeviceSerial());

		assertTrue(helper.displayMessages(new DisplayMessageParam("TOTAL", 1, true),
				new DisplayMessageParam("12.50", 2, false)));
		// Only the message texts are logged; the line feeds and centring are not.
		assertEquals(Arrays.asList("DISPLAY TOTAL", "DISPLAY 12.50"), log("DISPLAY"));
		DisplayMenuParam sale = new DisplayMenuParam();
		sale.setMenuText("SALE");
		DisplayMenuParam refund = new DisplayMenuParam();
		refund.setMenuText("REFUND");
		DisplayMenuLogicResult chosen = helper.showAndGetMenuSelection("PICK", null, 3000, sale, refund);
		assertTrue(chosen.isSuccessful());
		assertEquals("2", chosen.getValue());
		assertTrue(log("MENU").get(0).endsWith(" 2.REFUND"));
		KeyedInputParam quantity = new KeyedInputParam();
		quantity.setInputMessage("ENTER QUANTITY");
		quantity.setMaximumInputLength(6);
		assertEquals("1234", helper.getKeyedInput(quantity, KeyedInputMode.NUMERIC, 3000).getData());
		assertEquals(Collections.singletonList("ENTRY ENTER QUANTITY"), log("ENTRY"));
		DisplayHtmlResult html = helper.displayHtml("tip.html", Collections.singletonMap("amount", "12.50"), 3, true);
		assertTrue(html.isSuccessful());
		assertEquals("4711", html.getInputData());
		assertEquals("HTML tip.html amount=12.50", log("HTML").get(0));

		PrintReceiptParam receipt = new PrintReceiptParam();
		receipt.setReceipt("SALE 12.50\nTHANK YOU");
		assertEquals(ResponseCodes.NO_PRINTING_ERROR, helper.printReceipt(receipt));
		// A two-line receipt reaches the printer as one PRINT entry per line.
		assertEquals(Arrays.asList("PRINT SALE 12.50", "PRINT THANK YOU"), log("PRINT"));
		byte[] data = "hello".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(ResponseCodes.UPDATE_FILE_SUCCESS, helper.updateFile("WWW/MAPP", "a.txt", data));
		assertEquals(ResponseCodes.UPDATE_FILE_SUCCESS, helper.updateFile("WWW/MAPP/", "b.txt", data));
		// Both spellings of the folder, with and without the trailing "/", produce the same path;
		// the 5 bytes are the length of "hello".
		assertEquals(Arrays.asList("FILE UPDATE WWW/MAPP/a.txt 5 bytes at 0", "FILE UPDATE WWW/MAPP/b.txt 5 bytes at 0"),
				log("FILE UPDATE"));

		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The logger's output is read from System.err, so System.err is swapped for a capture, and
		// the finally block restores it even if logging throws.
		System.setErr(new PrintStream(captured, true));
		try {
			helper.setRequestId("REQ-42");
			LoggerFactory.getLogger(getClass()).info("WITH_ID");
			helper.removeRequestId();
			LoggerFactory.getLogger(getClass()).info("WITHOUT_ID");
		} finally {
			System.setErr(err);
		}
		String with = line(captured, " WITH_ID");
		assertTrue(with, with.contains("requestId=REQ-42"));
		// After removeRequestId, the next log line must not carry the id.
		assertFalse(line(captured, " WITHOUT_ID").contains("requestId"));
	}
}

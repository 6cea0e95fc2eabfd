package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.PedTestSupport;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.PrintReceiptDriverParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The display, keypad, reader, printer, DCC and cash back jobs of DeviceDriverVipaImpl against the
 * PED stand-in, whose script plays the cardholder.
 */
public class DeviceDriverUiJobsTest extends PedTestSupport {

	/** The stand-in's log lines that start with the word. */
	private List<String> log(String word) {
		// The match is on a prefix, so a longer argument such as "DISPLAY Entered amount is over
		// limit" selects only the lines that start with that whole phrase.
		return ped.getLog().stream().filter(line -> line.startsWith(word)).collect(Collectors.toList());
	}

	@Test
	public void displayMessagesShowsTheLinesInOrder() throws Exception {
		start();
		// The lines must be logged in the order they are passed.
		assertTrue(driver.displayMessages(new DisplayMessageDriverParam("TOTAL", 1, true),
				new DisplayMessageDriverParam("\u00a312.50", 2, false)));
		assertEquals(Arrays.asList("DISPLAY TOTAL", "DISPLAY \u00a312.50"), log("DISPLAY"));
	}

	@Test
	public void menuReturnsTheChosenItemAndACancelItsErrorCode() throws Exception {
		// The script answers the first menu with option 12 and cancels the second.
		start("script", "menu=12;key=cancel");
		// Twelve options are too long for one frame: the menu goes as a chain.
		List<DisplayMenuDriverParam> options = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			DisplayMenuDriverParam option = new DisplayMenuDriverParam();
			option.setMenuText("OPTION NUMBER " + i + " OF TWELVE");
			options.add(option);
		}
		DisplayMenuDriverParam[] menu = options.toArray(new DisplayMenuDriverParam[0]);
		DisplayMenuDriverResult chosen = driver.showAndGetMenuSelection("PICK", null, 3000, menu);
		assertTrue(chosen.isSuccessful());
		// The value is the chosen option's one-based number, as a string.
		assertEquals("12", chosen.getValue());
		// The first MENU line must end with the twelfth option, numbered "12.", so the whole
		// chained menu reaches the device.
		assertTrue(log("MENU").get(0).endsWith(" 12.OPTION NUMBER 12 OF TWELVE"));

		DisplayMenuDriverResult cancelled = driver.showAndGetMenuSelection("PICK", null, 3000, menu);
		assertFalse(cancelled.isSuccessful());
		// A cancelled menu fails with response code "9F43", the same code that keyed input gives
		// below.
		assertEquals("9F43", cancelled.getResponseCode());
	}

	@Test
	public void keyedInputGivesTheTypedTextAndACancelFails() throws Exception {
		// The steps answer the four prompts in turn: 1234 for the first numeric entry, cancel for
		// the second, "AB-12 X" for the first text entry, and the red key for the last.
		start("script", "type=1234;key=cancel;type=AB-12 X;key=red");
		KeyedInputDriverParam numeric = new KeyedInputDriverParam();
		numeric.setInputMessage("ENTER QUANTITY");
		numeric.setMaximumInputLength(6);
		assertEquals("1234", driver.getKeyedInput(numeric, KeyedInputMode.NUMERIC, 3000).getData());
		// The cancel key ends the second numeric entry as unsuccessful.
		assertFalse(driver.getKeyedInput(numeric, KeyedInputMode.NUMERIC, 3000).isSuccessful());

		KeyedInputDriverParam text = new KeyedInputDriverParam();
		text.setInputMessage("ENTER REFERENCE");
		text.setMaximumInputLength(10);
		KeyedInputDriverResult typed = driver.getKeyedInput(text, KeyedInputMode.ALPHANUMERIC, 3000);
		assertTrue(typed.isSuccessful());
		assertEquals("AB-12 X", typed.getData());
		KeyedInputDriverResult cancelled = driver.getKeyedInput(text, KeyedInputMode.ALPHANUMERIC, 3000);
		assertFalse(cancelled.isSuccessful());
		// The red key ends text entry with the same "9F43" as cancel.
		assertEquals("9F43", cancelled.getResponseCode());
		// Each of the four calls logs one ENTRY line with its prompt, including the two that were
		// ended by a key.
		assertEquals(Arrays.asList("ENTRY ENTER QUANTITY", "ENTRY ENTER QUANTITY", "ENTRY ENTER REFERENCE",
				"ENTRY ENTER REFERENCE"), log("ENTRY"));
	}

	@Test
	public void confirmationGreenIsYesRedIsNo() throws Exception {
		start("script", "key=green;key=red");
		// Green gives YES and red gives NO. Each confirmation turns the keyboard on and then off,
		// which yields the four KEYBOARD lines.
		assertEquals(ConfirmationSelection.YES, driver.getDisplayConfirmation(3000));
		assertEquals(ConfirmationSelection.NO, driver.getDisplayConfirmation(3000));
		assertEquals(Arrays.asList("KEYBOARD ON", "KEYBOARD OFF", "KEYBOARD ON", "KEYBOARD OFF"), log("KEYBOARD"));
	}

	@Test
	public void abortAndReaderControlReachThePed() throws Exception {
		start();
		// abortCommand returns nothing; its only check is the single ABORT log line.
		driver.abortCommand();
		assertTrue(driver.enableDeviceReader(DeviceReaderModes.MAGS_STRIPE));
		assertTrue(driver.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG));
		assertTrue(driver.enableDeviceReader(DeviceReaderModes.CONTACTLESS));
		assertTrue(driver.disableDeviceReader(DeviceReaderModes.CONTACTLESS));
		assertEquals(Collections.singletonList("ABORT"), log("ABORT"));
		// BOTH_CHIP_MAG is logged as "mag chip", and CONTACTLESS as "contactless".
		assertEquals(Arrays.asList("READER ON mag", "READER OFF mag chip", "READER ON contactless",
				"READER OFF contactless"), log("READER"));
	}

	@Test
	public void cardStatusFollowsTheCardPresented() throws Exception {
		start("card.type", "chip");
		assertEquals(CardStatusValues.CHIP_INSERTED, driver.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0));
		// setSetting changes the presented card between calls on the same connection, without
		// restarting the device.
		ped.setSetting("card.type", "swipe");
		assertEquals(CardStatusValues.CARD_SWIPED,
				driver.enableReaderAndGetCardStatus(DeviceReaderModes.MAGS_STRIPE, 0));
		ped.setSetting("card.type", "none");
		assertEquals(CardStatusValues.NO_CARD_INSERTED_SWIPED,
				driver.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 200));
		ped.setSetting("card.type", "wrong-insert");
		assertEquals(CardStatusValues.WRONG_INSERTED, driver.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0));
	}

	@Test
	public void receiptOfSeveralLinesIsPrintedWholeAndInOrder() throws Exception {
		start();
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			lines.add(String.format("LINE %02d ........ %12s", i, i * 125));
		}
		PrintReceiptDriverParam receipt = new PrintReceiptDriverParam();
		// Longer than one 245-character chunk, and no line feed after the last line.
		receipt.setReceipt(String.join("\n", lines));
		assertEquals(ResponseCodes.NO_PRINTING_ERROR, driver.printReceipt(receipt));
		// substring(6) strips "PRINT ". The printed lines must equal the receipt lines one for
		// one, so no line is split or merged where one chunk ends and the next begins.
		List<String> printed = log("PRINT").stream().map(line -> line.substring(6)).collect(Collectors.toList());
		assertEquals(lines, printed);
		// Exactly one paper feed follows the twelve lines.
		assertEquals(Collections.singletonList("PAPER FEED"), log("PAPER FEED"));

		// 300 characters with no line feed go out whole, in two chunks.
		String unbroken = String.join("", Collections.nCopies(30, "0123456789"));
		receipt.setReceipt(unbroken);
		assertEquals(ResponseCodes.NO_PRINTING_ERROR, driver.printReceipt(receipt));
		// The first twelve PRINT lines belong to the earlier receipt. The rest, joined, must equal
		// the input exactly, so nothing is lost or added at the chunk boundary.
		assertEquals(unbroken, log("PRINT").stream().skip(lines.size()).map(line -> line.substring(6)).collect(Collectors.joining()));
	}

	@Test
	public void printerFaultComesBackAsPrintingError() throws Exception {
		// With paper-out set, the job returns PRINTING_ERROR and no PRINT line is logged.
		start("printer", "paper-out");
		PrintReceiptDriverParam receipt = new PrintReceiptDriverParam();
		receipt.setReceipt("THANK YOU\n");
		assertEquals(ResponseCodes.PRINTING_ERROR, driver.printReceipt(receipt));
		assertTrue(log("PRINT").isEmpty());
	}

	@Test
	public void dccOfferIsShownYesAcceptsNoDeclines() throws Exception {
		start("script", "key=green;key=red");
		DccResponse offer = new DccResponse();
		offer.setDccAmount(15.3);
		offer.setExchangeRate(1.224);
		offer.setDccCurrencyName("USD");
		offer.setMerchantCurrencyCodes("GBP");
		// "1250" is displayed as "GBP12.5", so the transaction amount is shown divided by 100,
		// without a trailing zero.
		offer.setTransactionAmount("1250");
		DccResponseParameter accepted = driver.performDccOnDevice(offer);
		assertTrue(accepted.isDccOfferAccepted());
		// The accepted result carries the offer's amount, currency name and rate back unchanged.
		assertEquals(15.3, accepted.getDccAmount(), 0);
		assertEquals("USD", accepted.getDccCurrencyName());
		assertEquals(1.224, accepted.getExchangeRate(), 0);
		assertEquals(Arrays.asList("DISPLAY PAY:  USD 15.3", "DISPLAY GBP12.5", "DISPLAY 1GBP:USD1.224",
				"DISPLAY Yes=Green           No=RED"), log("DISPLAY"));
		// The second script step, the red key, declines the same offer.
		assertFalse(driver.performDccOnDevice(offer).isDccOfferAccepted());
	}

	@Test
	public void cashBackWithinTheLimitIsAcceptedNoDeclines() throws Exception {
		// Green plus 2000 answer the first call; red declines the second.
		start("script", "key=green;type=2000;key=red");
		CashBackResponseParameter accepted = driver.performCashBackOnDevice(50, null);
		assertTrue(accepted.isCashBackOfferAccepted());
		// The typed "2000" comes back as typed. Read in cents, as in the 50.01 case below, it is
		// 20.00, within the limit of 50.
		assertEquals("2000", accepted.getCashBackAmount());
		assertTrue(log("DISPLAY").contains("DISPLAY MAXIMUM CASHBACK LIMIT IS :50"));
		assertFalse(driver.performCashBackOnDevice(50, null).isCashBackOfferAccepted());
		// Service code "01" allows cash back and "00" does not.
		assertTrue(driver.isCashBackEnableCard("01"));
		assertFalse(driver.isCashBackEnableCard("00"));
	}

	/** 50.01 is over a limit of 50 by its cents. */
	@Test
	public void cashBackOverTheLimitIsAskedAgainThenLeftOut() throws Exception {
		// The script offers 5001 (50.01) and 7000 (70.00), both over the limit of 50, before a
		// within-limit 1000.
		start("script", "key=green;type=5001;key=green;type=7000;key=green;type=1000");
		CashBackResponseParameter result = driver.performCashBackOnDevice(50, null);
		assertFalse(result.isCashBackOfferAccepted());
		// Each over-limit entry logs its own line. The call then ends declined, with a single line
		// saying the transaction goes on without cash back.
		assertEquals(2, log("DISPLAY Entered amount is over limit").size());
		assertEquals(1, log("DISPLAY PROCESSING WITHOUT CASH BACK").size());
	}
}

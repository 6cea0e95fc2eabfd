/*
 * Runs card reading and the EMV steps of DeviceDriverVipaImpl against a PedStandIn. Its card.*
 * settings choose the card presented, and its script answers the prompts. The anonymous
 * MessageCallback records every notification and every dataset request in this instance's lists,
 * returns a VISA issuer dataset each time, and never returns a DCC offer. Assertions check the
 * result object, the order of the driver's messages and the device log. sale() builds a fresh
 * request per call, and firstGenAc reads the card before the first Generate AC, because
 * performFirstGenAc takes that read's result.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.IssuerDataset;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.TransactionProcessedStatus;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.PedTestSupport;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Card reading and the EMV transaction through DeviceDriverVipaImpl against the PED stand-in,
 * whose settings give the card presented and whose script plays the cardholder.
 */
public class TransactionJobsTest extends PedTestSupport {

	private static final String PAN = "4761739001010119";

	/**
	 * JUnit creates a new instance for each test method, so these lists start empty in every test.
	 */
	private final List<WpkNotification> notifications = new ArrayList<>();
	private final List<String> datasetsAsked = new ArrayList<>();

	/** Records what the driver tells its user; knows the card's issuer. */
	private final MessageCallback callback = new MessageCallback() {
		@Override
		public void sendNotification(WpkNotification notification) {
			notifications.add(notification);
		}

		@Override
		public Dataset getDataset(String pan, DatasetType datasetType) {
			// Each request is recorded as "<pan> <type>", for example "4761739001010119 ISSUER",
			// as checked in the swipe test.
			datasetsAsked.add(pan + " " + datasetType);
			IssuerDataset issuer = new IssuerDataset();
			issuer.setName("VISA");
			issuer.setCode("001");
			Dataset dataset = new Dataset();
			dataset.setIssuerDataset(issuer);
			return dataset;
		}

		@Override
		public DccResponse getDccOffer(DccRequestParameter dccRequestParameter) {
			// Returning null offers no DCC, so card reads here never show a DCC offer.
			return null;
		}
	};

	private static TransactionStartDriverParam sale(String amount) {
		TransactionStartDriverParam sale = new TransactionStartDriverParam();
		sale.setTransactionType("0");
		sale.setTotalTransactionAmount(amount);
		sale.setTransactionCurrencyCode("826");
		sale.setDefaultCountry("826");
		sale.setCardInactivityTimeOut("5");
		sale.setPinVerificationTimeOut("30000");
		return sale;
	}

	private boolean logged(String line) {
		// This is an exact match on a whole log line, unlike the prefix filters used elsewhere.
		return ped.getLog().contains(line);
	}

	@Test
	public void chipCardIsReadWithTheApplicationTheCardholderChooses() throws Exception {
		// The two AIDs and their labels pair by position; menu=2 picks the second, so the
		// MASTERCARD AID and label come back.
		start("card.type", "chip", "card.aid", "A0000000031010,A0000000041010", "card.label", "VISA CREDIT,MASTERCARD",
				"script", "menu=2");
		TransactionStartDriverResult card = driver.readCardData(sale("1250"), callback);
		assertEquals(PAN, card.getApplicationPrimaryAccountNumber());
		assertEquals("A0000000041010", card.getApplicationIdentifier());
		assertEquals("MASTERCARD", card.getApplicationLabel());
		// The entry modes asserted in this class are "05" for chip, "07" for contactless, and "90"
		// for a swipe or a chip-to-swipe fallback.
		assertEquals("05", card.getPosEntryMode());
		assertEquals("1250", card.getTotalTransactionAmount());
		assertFalse(card.isContactlessMode());
		assertTrue(notifications.containsAll(
				Arrays.asList(WpkNotification.PROCESSING_CHIP_TRANSACTION, WpkNotification.APPLICATION_SELECTION_REQUIRED)));
	}

	@Test
	public void contactlessCardIsReadWithItsOutcome() throws Exception {
		start("card.type", "ctls", "floorLimit", "5000");
		TransactionStartDriverResult card = driver.readCardData(sale("1250"), callback);
		assertTrue(card.isContactlessMode());
		assertEquals(PAN, card.getApplicationPrimaryAccountNumber());
		assertEquals("A0000000031010", card.getApplicationIdentifier());
		assertEquals("07", card.getPosEntryMode());
		assertEquals("E3", card.getResponseTemplate());
		assertEquals("40", card.getCryptogramInformationData());
		// The list must be exactly this one notification: a contactless read sends no
		// chip-processing or application-selection notification.
		assertEquals(Arrays.asList(WpkNotification.INSERT_SWIPE_CARD), notifications);
	}

	/** Also the online PIN job: the swiped card's service code 120 asks for one. */
	@Test
	public void swipedCardGivesTrack2AndAsksOnlinePinWhenItsServiceCodeSaysSo() throws Exception {
		// The track is the PAN, "=", the four digits 3012, then 120, which the service-code
		// assertion below picks out, then the remaining digits.
		String track2 = PAN + "=3012120000123";
		start("card.type", "swipe", "card.track2", track2);
		TransactionStartDriverParam sale = sale("1250");
		sale.setOnlinePinSupported(true);
		TransactionStartDriverResult card = driver.readCardData(sale, callback);
		assertEquals(PAN, card.getApplicationPrimaryAccountNumber());
		// Track 2 comes back as the hex of its ASCII text, with "3B" in front.
		assertEquals("3B" + Hex.stringToHex(track2), card.getTrack2Data());
		// The service code is also hex of ASCII: "120" becomes "313230".
		assertEquals(Hex.stringToHex("120"), card.getServiceCode());
		assertEquals("90", card.getPosEntryMode());
		assertEquals(TerminalDecision.NOT_APPLICABLE, card.getTerminalDecision());
		// The issuer dataset is requested once, for the swiped card number.
		assertEquals(Arrays.asList(PAN + " ISSUER"), datasetsAsked);
		assertTrue(card.isOnlinePin());
		// The PIN prompt logged by the device names the issuer that the callback supplied.
		assertTrue(logged("ONLINE PIN VISA 33s"));
		assertEquals(Arrays.asList(WpkNotification.INSERT_SWIPE_CARD, WpkNotification.SWIPED_PLEASE_WAIT,
				WpkNotification.ENTER_PIN, WpkNotification.PLEASE_WAIT), notifications);
	}

	/** The kernel's log (standard error) holds the card number and track 2 only starred out. */
	@Test
	public void cardDataReadIsNotWrittenToTheLog() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard error is captured so the driver's log text can be searched, and it is restored
		// in finally even if a read throws.
		System.setErr(new PrintStream(log, true));
		try {
			start("card.type", "swipe", "card.track2", PAN + "=3012120000123");
			driver.readCardData(sale("1250"), callback);
			// stopPed closes the first connection and device before start() replaces the fields
			// with new ones.
			stopPed();
			start("card.type", "chip");
			driver.readCardData(sale("1250"), callback);
		} finally {
			System.setErr(err);
		}
		String text = log.toString();
		assertTrue(text.contains("5A ****"));
		// The card number must appear neither as text nor as hex.
		assertFalse(text.contains(PAN) || text.contains(Hex.stringToHex(PAN)));
	}

	@Test
	public void unsupportedChipFallsBackToTheMagStripe() throws Exception {
		// The chip holds only this AID. The read must end as CHIP_TO_SWIPE_FALLBACK, with the card
		// data taken from the swipe of card.track2.
		start("card.type", "chip", "card.aid", "A0000001523010", "card.track2", PAN + "=3012201000123");
		TransactionStartDriverResult card = driver.readCardData(sale("1250"), callback);
		assertEquals(TransactionProcessedStatus.CHIP_TO_SWIPE_FALLBACK, card.getTransactionProcessedStatus());
		assertEquals(PAN, card.getApplicationPrimaryAccountNumber());
		assertEquals("90", card.getPosEntryMode());
		assertTrue(logged("CARD OUT"));
		assertTrue(notifications.containsAll(Arrays.asList(WpkNotification.SWIPE_CARD, WpkNotification.SWIPED_PLEASE_WAIT)));
	}

	/** The card read again after a wrong insert, or after a chip card's swipe, is what comes back. */
	@Test
	public void cardReadAgainAfterAWrongInsertOrASwipedChipCardIsTheResult() throws Exception {
		// A wrong insert is followed by three wrong swipes from card.next, and then the script
		// keys in the PAN and expiry separated by "/". The result must be the keyed card, with
		// SWIPE_TO_KEYED_FALLBACK.
		start("card.type", "wrong-insert", "card.next", "wrong-swipe,wrong-swipe,wrong-swipe", "script", "keyed=" + PAN + "/2512");
		TransactionStartDriverResult card = driver.readCardData(sale("1250"), callback);
		assertEquals(PAN, card.getKeyedPrimaryAccountNumber());
		assertEquals(TransactionProcessedStatus.SWIPE_TO_KEYED_FALLBACK, card.getTransactionProcessedStatus());
		// Stopping the device here lets the next start() open a second device with different
		// settings.
		stopPed();

		// This swipe reads correctly, but its service code, 201, begins with 2, the mark of a chip
		// card. The three wrong swipes and the keyed entry that follow lead to the same keyed
		// result.
		start("card.type", "swipe", "card.track2", PAN + "=3012201000123", "card.next", "wrong-swipe,wrong-swipe,wrong-swipe",
				"script", "keyed=" + PAN + "/2512");
		card = driver.readCardData(sale("1250"), callback);
		assertEquals(PAN, card.getKeyedPrimaryAccountNumber());
		assertEquals(TransactionProcessedStatus.SWIPE_TO_KEYED_FALLBACK, card.getTransactionProcessedStatus());
	}

	@Test
	public void firstGenAcDecidesFromTheCardsAnswer() throws Exception {
		start("card.type", "chip", "floorLimit", "5000");
		// With a floor limit of 5000, 1250 is decided offline and 9900 online.
		assertEquals(TerminalDecision.GO_OFFLINE, firstGenAc("1250").getTerminalDecision());
		assertEquals(TerminalDecision.GO_ONLINE, firstGenAc("9900").getTerminalDecision());
		// Cash back sends a zero floor limit: online whatever the amount.
		TransactionStartDriverParam sale = sale("1250");
		TransactionStartDriverResult card = driver.readCardData(sale, callback);
		card.setCashBackOfferAccepted(true);
		card.setAmountOtherNumeric("500");
		// With cash back accepted, the same 1250 must go online.
		assertEquals(TerminalDecision.GO_ONLINE, driver.performFirstGenAc(sale, card, callback).getTerminalDecision());
		// With this expiry the card declines, even at an amount the earlier call took offline.
		ped.setSetting("card.expiry", "2001");
		assertEquals(TerminalDecision.GO_DECLINE, firstGenAc("1250").getTerminalDecision());
		// The device logs one GENAC1 line per call, in call order, with its answer and the amount.
		assertEquals(Arrays.asList("GENAC1 approved 1250", "GENAC1 online 9900", "GENAC1 online 1250",
				"GENAC1 declined 1250"),
				ped.getLog().stream().filter(line -> line.startsWith("GENAC1")).collect(Collectors.toList()));
	}

	private TransactionStartDriverResult firstGenAc(String amount) {
		TransactionStartDriverParam sale = sale(amount);
		// Each call reads the card afresh, so each first Generate AC runs on its own read result.
		return driver.performFirstGenAc(sale, driver.readCardData(sale, callback), callback);
	}

	@Test
	public void offlinePinIsRetriedAfterAWrongOne() throws Exception {
		// The card rejects the first offline PIN and accepts the second, so the decision stays
		// offline with PIN result "01" and no error code.
		start("card.type", "chip", "floorLimit", "5000", "card.pin", "wrong-then-ok");
		TransactionStartDriverResult result = firstGenAc("1250");
		assertEquals(TerminalDecision.GO_OFFLINE, result.getTerminalDecision());
		assertEquals("01", result.getPinResult());
		assertNull(result.getErrorCode());
		// indexOf finds the first ENTER_PIN; the three notifications from there must be ENTER_PIN,
		// PIN_RETRY and PIN_ENTRY_PERFORMED, in that order.
		int enterPin = notifications.indexOf(WpkNotification.ENTER_PIN);
		assertEquals(Arrays.asList(WpkNotification.ENTER_PIN, WpkNotification.PIN_RETRY,
				WpkNotification.PIN_ENTRY_PERFORMED), notifications.subList(enterPin, enterPin + 3));
	}

	@Test
	public void secondGenAcTakesTheHostsAnswerToTheCardContactAndContactless() throws Exception {
		start();
		// One parameter object per pass is reused for an approval and then a decline: the first
		// pass on the contact path, the second on contactless.
		for (boolean contactless : new boolean[] { false, true }) {
			SecondGenAcDriverParam approve = new SecondGenAcDriverParam();
			approve.setContactlessMode(contactless);
			approve.setAuthorisationDecision(1);
			approve.setAuthorisationCode("123456|01");
			approve.setAuthorisationResponseCode("00");
			assertTrue(driver.performSecondGenAc(approve).isApproved());
			approve.setAuthorisationDecision(0);
			approve.setAuthorisationResponseCode("05");
			// After the host's decline, the cryptogram information data returned is "00".
			assertEquals("00", driver.performSecondGenAc(approve).getCryptogramInformationData());
		}
		// The whole log is compared. Contact Generate AC lines carry the host response code;
		// contactless continue lines carry only approved or declined.
		assertEquals(Arrays.asList("GENAC2 approved 00", "GENAC2 declined 05", "CTLS CONTINUE approved",
				"CTLS CONTINUE declined"), ped.getLog());
	}

	/** A four-character authorisation code: C0 A1's Lc counts the data it is sent with. */
	@Test
	public void contactlessContinueCountsItsData() {
		SecondGenAcDriverParam approve = new SecondGenAcDriverParam();
		approve.setAuthorisationDecision(1);
		approve.setAuthorisationCode("AB12");
		// No device is involved: the command object only builds the frame.
		byte[] frame = new VipaPaymentLogicCommands().prepareCtlsHostContinueTransaction(approve);
		// 01 00 LEN, C0 A1 P1 P2 Lc, the data, LRC
		assertEquals(frame.length - 9, frame[7]);
	}

	@Test
	public void keyedTransactionGivesTheKeyedCardAndACancel() throws Exception {
		// The script holds two keyed entries (PAN/expiry/CVV), then a cancel, one for each call.
		start("script", "keyed=" + PAN + "/2512/123;keyed=" + PAN + "/2601/456;key=cancel");
		TransactionStartDriverParam cardNotPresent = sale("1250");
		// The CNP flag brings the CNP_TRANSACTION notification and returns the typed CVV.
		cardNotPresent.setCnpIndicator(true);
		TransactionStartDriverResult keyed = driver.performKeyedTransaction(cardNotPresent, callback);
		assertEquals(PAN, keyed.getKeyedPrimaryAccountNumber());
		assertEquals("2512", keyed.getKeyedExpiryDate());
		assertEquals("123", keyed.getKeyedCvv());
		assertEquals(TerminalDecision.NOT_APPLICABLE, keyed.getTerminalDecision());
		TransactionStartDriverResult present = driver.performKeyedTransaction(sale("1250"), callback);
		assertEquals("2601", present.getKeyedExpiryDate());
		// Without the flag, the typed CVV 456 is not returned.
		assertNull(present.getKeyedCvv());
		TransactionStartDriverResult cancelled = driver.performKeyedTransaction(sale("1250"), callback);
		assertEquals(ResponseCodes.ERROR_CANCEL_PRESSED, cancelled.getErrorCode());
		// Cancel gives ERROR_CANCEL_PRESSED and no successful response.
		assertNull(cancelled.getSuccessfulResponse());
		assertEquals(Arrays.asList(WpkNotification.CNP_TRANSACTION, WpkNotification.KEYED_TRANSACTION,
				WpkNotification.KEYED_TRANSACTION), notifications);
	}
}

/*
 * Tests the wrapper's transaction jobs: reading a card, the first and second Generate AC, ending
 * the transaction and keyed entry. Each test starts the PED with key/value options such as the
 * card type, floor limit, PIN result or a script. A shared callback records notifications, answers
 * every dataset lookup with a VISA issuer and offers no DCC. Results are checked on the returned
 * objects and in the PED's log.
 */
package com.torbetix.wpk.hal.device.wrapper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.IssuerDataset;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.wrapper.WrapperTestSupport;
import com.torbetix.wpk.hal.device.wrapper.objects.SecondGenAcWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionEndWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The card and EMV transaction jobs that the wrapper hands to the driver, against the PED stand-in. */
public class WrapperTransactionJobsTest extends WrapperTestSupport {

	/**
	 * The PAN the chip card reports and the keyed script supplies.
	 */
	private static final String PAN = "4761739001010119";

	/**
	 * JUnit 4 creates a fresh instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<WpkNotification> notifications = new ArrayList<>();

	private final MessageCallback callback = new MessageCallback() {
		@Override
		public void sendNotification(WpkNotification notification) {
			notifications.add(notification);
		}

		@Override
		public Dataset getDataset(String pan, DatasetType datasetType) {
			IssuerDataset issuer = new IssuerDataset();
			issuer.setName("VISA");
			Dataset dataset = new Dataset();
			dataset.setIssuerDataset(issuer);
			return dataset;
		}

		@Override
		public DccResponse getDccOffer(DccRequestParameter dccRequestParameter) {
			// Null means no DCC offer is made.
			return null;
		}
	};

	/**
	 * A sale of type "0" in currency and country 826, with a card inactivity timeout of "5" and a
	 * PIN timeout of "30000"; only the amount varies.
	 */
	private static TransactionStartWrapperParam sale(String amount) {
		TransactionStartWrapperParam sale = new TransactionStartWrapperParam();
		sale.setTransactionType("0");
		sale.setTotalTransactionAmount(amount);
		sale.setTransactionCurrencyCode("826");
		sale.setDefaultCountry("826");
		sale.setCardInactivityTimeOut("5");
		sale.setPinVerificationTimeOut("30000");
		return sale;
	}

	@Test
	public void chipCardIsReadAndItsFirstGenAcWithPinGoesOnline() throws Exception {
		// The amount 9900 is above the floor limit 5000 given to the PED, and the PIN is set to
		// succeed.
		start("card.type", "chip", "floorLimit", "5000", "card.pin", "ok");
		TransactionStartWrapperParam sale = sale("9900");
		TransactionStartWrapperResult card = wrapper.readCardData(sale, callback);
		assertEquals(PAN, card.getApplicationPrimaryAccountNumber());
		// "05" is the POS entry mode of a chip read.
		assertEquals("05", card.getPosEntryMode());

		TransactionStartWrapperResult result = wrapper.performFirstGenAc(sale, card, callback);
		assertEquals(TerminalDecision.GO_ONLINE, result.getTerminalDecision());
		// With card.pin ok, the PIN result is "01" and a PIN_ENTRY_PERFORMED notification is sent.
		assertEquals("01", result.getPinResult());
		assertTrue(notifications.contains(WpkNotification.PIN_ENTRY_PERFORMED));
		// The PED logs the first Generate AC as "GENAC1", followed by its decision and the amount.
		assertTrue(ped.getLog().contains("GENAC1 online 9900"));
	}

	@Test
	public void secondGenAcTakesTheHostsAnswerAndTheEndWaitsForTheCard() throws Exception {
		start("card.type", "chip");
		SecondGenAcWrapperParam approve = new SecondGenAcWrapperParam();
		// Decision 1 with response code "00" is the host's approval, which the second Generate AC
		// is expected to report.
		approve.setAuthorisationDecision(1);
		approve.setAuthorisationCode("123456");
		approve.setAuthorisationResponseCode("00");
		assertTrue(wrapper.performSecondGenAc(approve).isApproved());

		TransactionEndWrapperParam end = new TransactionEndWrapperParam();
		end.setDisplayMessage("THANK YOU");
		// The end is expected to show the message on the PED and report the card as removed.
		assertTrue(wrapper.endTransaction(end, callback).isCardRemoved());
		assertTrue(ped.getLog().contains("DISPLAY THANK YOU"));
	}

	@Test
	public void keyedTransactionGivesTheKeyedCard() throws Exception {
		// The script keys in the PAN, expiry and CVV separated by slashes, and they come back
		// unchanged.
		start("script", "keyed=" + PAN + "/2512/123");
		TransactionStartWrapperParam cardNotPresent = sale("1250");
		// The card-not-present indicator marks the sale as keyed.
		cardNotPresent.setCnpIndicator(true);
		TransactionStartWrapperResult keyed = wrapper.performKeyedTransaction(cardNotPresent, callback);
		assertEquals(PAN, keyed.getKeyedPrimaryAccountNumber());
		assertEquals("2512", keyed.getKeyedExpiryDate());
		assertEquals("123", keyed.getKeyedCvv());
	}
}

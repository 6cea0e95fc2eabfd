/*
 * Tests ProcessDcc.processDccTransaction on a GBP 12.50 sale, with an EMV configuration and an
 * anonymous MessageCallback that returns a fixed DCC offer. The callback records each DCC request
 * and notification in callbackLog, so the tests can check both what ProcessDcc asked for and what
 * it announced. The cardholder's key, passed to start, decides the outcome: "key=green" should
 * accept the offer and "key=red" decline it. The tests then check the returned result, the
 * callback log and the PED log.
 */
package com.torbetix.wpk.logic.paymentlogic.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.EmvConfiguration;
import com.torbetix.wpk.common.objects.KernelTlv;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperResult;
import com.torbetix.wpk.logic.KernelTestSupport;
import com.torbetix.wpk.logic.paymentlogic.objects.InitTransactionResult;
import com.torbetix.wpk.logic.paymentlogic.objects.TransactionStartParam;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ProcessDccTest extends KernelTestSupport {

	/**
	 * Holds requests and notifications in call order, kept across the runs within one test;
	 * declinedOrNoOfferLeavesTheSaleUnchanged clears it only before the run whose request it
	 * reads.
	 */
	private final List<Object> callbackLog = new ArrayList<>();

	/**
	 * Runs a GBP 12.50 sale through ProcessDcc; the callback offers the given DCC offer. The EMV
	 * configuration holds 9F1C, 9F16, 9F1A and 5F2A but the left-out tags.
	 */
	private TransactionStartWrapperResult processDcc(DccResponse offer, String cardholderKey, String... leftOutTags)
			throws Exception {
		start("script", cardholderKey);
		EmvConfiguration emvConfiguration = new EmvConfiguration();
		Map<String, KernelTlv> tlvs = new HashMap<>();
		tlvs.put("9F1C", tlv("T0000001".getBytes(StandardCharsets.US_ASCII)));
		tlvs.put("9F16", tlv("MERCHANT0000001".getBytes(StandardCharsets.US_ASCII)));
		// BCD 08 26 is 826, the ISO numeric code for the United Kingdom (9F1A) and for GBP (5F2A).
		tlvs.put("9F1A", tlv(new byte[] { 0x08, 0x26 }));
		tlvs.put("5F2A", tlv(new byte[] { 0x08, 0x26 }));
		// Tags are removed after the map is filled, so a caller can model a configuration that
		// lacks, for example, 9F1C.
		for (String tag : leftOutTags) {
			tlvs.remove(tag);
		}
		emvConfiguration.setKernelTlv(tlvs);
		TransactionStartParam param = new TransactionStartParam();
		param.setTransactionType("0");
		param.setApplicationVersion("4100");
		TransactionStartWrapperResult result = new TransactionStartWrapperResult();
		// 1250 is in minor units, so the sale is 12.50 in currency 0826.
		result.setTotalTransactionAmount("1250");
		result.setTransactionCurrencyCode("0826");
		result.setApplicationPrimaryAccountNumber("4761739001010010");
		InitTransactionResult init = new InitTransactionResult();
		init.setSerialNumber("275-000-001");
		MessageCallback callback = new MessageCallback() {
			@Override
			public void sendNotification(WpkNotification notification) {
				callbackLog.add(notification);
			}

			@Override
			public Dataset getDataset(String pan, DatasetType datasetType) {
				return null;
			}

			@Override
			public DccResponse getDccOffer(DccRequestParameter request) {
				// The request is logged before the offer is returned, so index 0 is the request
				// and any DCC_OFFER notification comes after it.
				callbackLog.add(request);
				return offer;
			}
		};
		return new ProcessDcc(emvConfiguration).processDccTransaction(param, result, callback, helper,
				emvConfiguration, init);
	}

	private static KernelTlv tlv(byte[] value) {
		KernelTlv tlv = new KernelTlv();
		tlv.setValue(value);
		return tlv;
	}

	private static DccResponse euroOffer() {
		DccResponse offer = new DccResponse();
		// 12.50 × 1.224 = 15.30, the DCC amount shown as "EUR 15.3" and expected as "1530" on the
		// result.
		offer.setDccAmount(15.3);
		offer.setExchangeRate(1.224);
		offer.setDccCurrencyName("EUR");
		offer.setDccCurrencyCode("0978");
		offer.setMerchantCurrencyCodes("GBP");
		offer.setTransactionAmount("1250");
		return offer;
	}

	@Test
	public void acceptedOfferCarriesTheDccCurrencyAndAmount() throws Exception {
		TransactionStartWrapperResult result = processDcc(euroOffer(), "key=green");
		DccRequestParameter request = (DccRequestParameter) callbackLog.get(0);
		assertEquals("T0000001", request.getTid());
		assertEquals("MERCHANT0000001", request.getMid());
		assertEquals("0826", request.getCurrencyCode());
		assertEquals("1250", request.getTotalTransactionAmount());
		assertEquals("275-000-001", request.getTerminalSerial());
		assertEquals(WpkNotification.DCC_OFFER, callbackLog.get(1));
		assertTrue(String.join("|", ped.getLog()).contains("EUR 15.3"));
		assertEquals("0978", result.getTransactionCurrencyCode());
		// 15.30 EUR is 1530 in minor units; currency and amount are both replaced by the offer's
		// values.
		assertEquals("1530", result.getTotalTransactionAmount());
		assertTrue(result.isDccOfferAccepted());
	}

	@Test
	public void declinedOrNoOfferLeavesTheSaleUnchanged() throws Exception {
		// The same offer with the red key must leave the GBP currency and amount as they were.
		TransactionStartWrapperResult declined = processDcc(euroOffer(), "key=red");
		assertEquals("0826", declined.getTransactionCurrencyCode());
		assertEquals("1250", declined.getTotalTransactionAmount());
		assertFalse(declined.isDccOfferAccepted());
		// Stops this run's PED before the next processDcc call starts another.
		stopPed();

		// A null offer with the green key must neither change the sale nor show any EUR amount on
		// the PED.
		TransactionStartWrapperResult noOffer = processDcc(null, "key=green");
		assertEquals("0826", noOffer.getTransactionCurrencyCode());
		assertEquals("1250", noOffer.getTotalTransactionAmount());
		assertFalse(noOffer.isDccOfferAccepted());
		assertFalse(String.join("|", ped.getLog()).contains("EUR"));
		stopPed();

		// Clears the log so that index 0 is this run's request.
		callbackLog.clear();
		// Without 9F1C the request carries no TID, and the test expects no DCC even though an
		// offer is still returned.
		TransactionStartWrapperResult noTid = processDcc(euroOffer(), "key=green", "9F1C");
		assertNull(((DccRequestParameter) callbackLog.get(0)).getTid());
		assertEquals("0826", noTid.getTransactionCurrencyCode());
		assertEquals("1250", noTid.getTotalTransactionAmount());
		assertFalse(noTid.isDccOfferAccepted());
	}
}

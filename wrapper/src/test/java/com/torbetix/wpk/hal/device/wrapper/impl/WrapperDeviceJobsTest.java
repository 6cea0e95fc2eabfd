/*
 * Each test starts a PedStandIn through start(), optionally with settings and a script of
 * cardholder steps, then calls one wrapper job. It checks the effect either by reading a file back
 * from the PED with readPedFile, or by looking at the lines the PedStandIn logs for each command.
 * The base class's @After method closes the connection and the PedStandIn after every test, so the
 * tests share no PED state.
 */
package com.torbetix.wpk.hal.device.wrapper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.objects.CapKey;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.KernelTlv;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.wrapper.WrapperTestSupport;
import com.torbetix.wpk.hal.device.wrapper.objects.ApplicationSettingsWrapper;
import com.torbetix.wpk.hal.device.wrapper.objects.CtlsConfigurationWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayHtmlWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMessageWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.EmvConfigurationWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.KeyedInputWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.PrintReceiptWrapperParam;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The configuration, device and cardholder jobs that the wrapper hands to DeviceDriverVipaImpl,
 * against the PED stand-in, whose script plays the cardholder.
 */
public class WrapperDeviceJobsTest extends WrapperTestSupport {

	/** The stand-in's log lines that start with the word. */
	private List<String> log(String word) {
		// This filters on the start of each line, so the word should cover the whole command name.
		// Log order is kept, which lets the tests compare lists directly.
		return ped.getLog().stream().filter(line -> line.startsWith(word)).collect(Collectors.toList());
	}

	@Test
	public void applicationSettingsReachTheCardAppFile() throws Exception {
		// Milliseconds go in and seconds come out: 45000 becomes PIN_TIMEOUT=45 and 20000 becomes
		// APPLICATION_SELECTION_TIMEOUT=20. A true bypass flag is written as 1.
		start();
		ApplicationSettingsWrapper settings = new ApplicationSettingsWrapper();
		settings.setPinTimeOut("45000");
		settings.setApplicationTimeOut("20000");
		settings.setPinByPass(true);
		assertTrue(wrapper.configureApplicationSetting(settings));
		assertEquals("[cardapp]\nPIN_TIMEOUT=45\nAPPLICATION_SELECTION_TIMEOUT=20\nOFFLINE_PIN_BYPASS=1\n",
				readPedFile("cardapp.cfg"));
		// A null settings object is refused with false rather than an exception.
		assertFalse(wrapper.configureApplicationSetting(null));
	}

	@Test
	public void emvConfigurationWritesKeysAndData() throws Exception {
		start();
		assertTrue(wrapper.loadEmvConfiguration(emv()));
		// The map key A00000000301 is split into RID A000000003 and index 01. These are followed
		// by the modulus, the exponent 3 written as 03, and the checksum, all as hex.
		assertEquals("A000000003.01 = 0102030405060708 03 0A0B\n", readPedFile("ICCKEYS.KEY"));
		// Terminal tags are written bare, while application tags are prefixed by their AID and a
		// dot.
		assertEquals("9F1A = 0826\nA0000000031010.9F1B = 00001388\n", readPedFile("ICCDATA.DAT"));
	}

	@Test
	public void ctlsConfigurationIsFollowedByAHardResetAndTheDateTime() throws Exception {
		start();
		CtlsConfigurationWrapperParam ctls = new CtlsConfigurationWrapperParam();
		ctls.setApplicationTlv(Map.of("A0000000031010", Map.of("DF8124", tlv("000000003000"))));
		assertTrue(wrapper.loadCtlsConfiguration(ctls, emv()));
		// The contactless file takes its terminal tag 9F1A from the EMV configuration passed
		// alongside. Its application tag comes from the contactless map.
		assertEquals("9F1A = 0826\nA0000000031010.DF8124 = 000000003000\n", readPedFile("CONTLEMV.CFG"));
		List<String> log = ped.getLog();
		// indexOf gives -1 for a missing line, so an absent reset fails the first check. The reset
		// must follow the truncation of the contactless file, and a CLOCK line must follow the
		// reset.
		int reset = log.indexOf("RESET hard");
		assertTrue(reset > log.indexOf("FILE TRUNCATE CONTLEMV.CFG"));
		assertTrue(log.subList(reset, log.size()).stream().anyMatch(line -> line.startsWith("CLOCK ")));
	}

	@Test
	public void resetReportsTheDeviceIdentityAndSred() throws Exception {
		// Settings are key and value pairs in turn. The reset result must echo the serial, PTID
		// and firmware given to PedStandIn, and sred=true makes isSredEnable return true.
		start("serial", "987654321", "ptid", "87654321", "firmware", "2.3.4.5", "sred", "true");
		ResetDevice reset = wrapper.resetDevice(ResetDeviceParam.SOFT_RESET);
		assertEquals("987654321", reset.getSerialNumber());
		assertEquals("87654321", reset.getVerifonePtid());
		assertEquals("2.3.4.5", reset.getFirmwareVersion());
		assertTrue(wrapper.isSredEnable());
		assertTrue(wrapper.isConnected());
	}

	@Test
	public void displayLinesAndLanguageReachThePed() throws Exception {
		start();
		assertTrue(wrapper.displayMessages(new DisplayMessageWrapperParam("TOTAL", 1, true),
				new DisplayMessageWrapperParam("12.50", 2, false)));
		// Only the message text is logged; the line count and the centring flag don't appear in
		// these lines.
		assertEquals(Arrays.asList("DISPLAY TOTAL", "DISPLAY 12.50"), log("DISPLAY"));
		assertTrue(wrapper.selectDisplayLanguage("deu"));
		// The language code is sent upper-case: "deu" arrives as DEU.
		assertEquals("DEU", ped.setting("language", null));
	}

	@Test
	public void menuReturnsTheChosenOption() throws Exception {
		// Script steps are played in order. menu=2 picks the second option, and the options are
		// listed numbered from 1 in the order they were passed.
		start("script", "menu=2");
		DisplayMenuWrapperParam sale = new DisplayMenuWrapperParam();
		sale.setMenuText("SALE");
		DisplayMenuWrapperParam refund = new DisplayMenuWrapperParam();
		refund.setMenuText("REFUND");
		DisplayMenuWrapperResult chosen = wrapper.showAndGetMenuSelection("PICK", null, 3000, sale, refund);
		assertTrue(chosen.isSuccessful());
		assertEquals("2", chosen.getValue());
		assertTrue(log("MENU").get(0).endsWith("2.REFUND"));
	}

	@Test
	public void keyedInputNumericAndAlphanumeric() throws Exception {
		// The two type steps, separated by ';', answer the two entries in turn.
		start("script", "type=1234;type=AB-12");
		KeyedInputWrapperParam param = new KeyedInputWrapperParam();
		param.setInputMessage("ENTER CODE");
		param.setMaximumInputLength(6);
		assertEquals("1234", wrapper.getKeyedInput(param, KeyedInputMode.NUMERIC, 3000).getData());
		assertEquals("AB-12", wrapper.getKeyedInput(param, KeyedInputMode.ALPHANUMERIC, 3000).getData());
		assertEquals(Arrays.asList("ENTRY ENTER CODE", "ENTRY ENTER CODE"), log("ENTRY"));
	}

	@Test
	public void confirmationAbortReadersAndCardStatus() throws Exception {
		// key=green answers the confirmation with YES. card.type chip makes the card status check
		// report an inserted chip.
		start("script", "key=green", "card.type", "chip");
		assertEquals(ConfirmationSelection.YES, wrapper.getDisplayConfirmation(3000));
		wrapper.abortCommand();
		assertTrue(wrapper.enableDeviceReader(DeviceReaderModes.MAGS_STRIPE));
		assertTrue(wrapper.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG));
		assertEquals(CardStatusValues.CHIP_INSERTED,
				wrapper.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0));
		assertEquals(1, log("ABORT").size());
		// Only the first two READER lines are compared, because the later card-status call can add
		// more. BOTH_CHIP_MAG is logged as "mag chip".
		assertEquals(Arrays.asList("READER ON mag", "READER OFF mag chip"), log("READER").subList(0, 2));
	}

	@Test
	public void receiptIsPrinted() throws Exception {
		start();
		PrintReceiptWrapperParam receipt = new PrintReceiptWrapperParam();
		receipt.setReceipt("TOTAL 12.50\nTHANK YOU\n");
		assertEquals(ResponseCodes.NO_PRINTING_ERROR, wrapper.printReceipt(receipt));
		// Each '\n'-ended receipt line becomes one PRINT line, and the trailing newline adds no
		// empty line.
		assertEquals(Arrays.asList("PRINT TOTAL 12.50", "PRINT THANK YOU"), log("PRINT"));
	}

	@Test
	public void dccOfferAndCashBackAreAcceptedOnTheKeypad() throws Exception {
		// The three steps are used in call order, first by the DCC offer and then by the cash-back
		// prompt. The typed 2000 comes back as the cash-back amount.
		start("script", "key=green;key=green;type=2000");
		DccResponse offer = new DccResponse();
		offer.setDccAmount(15.3);
		offer.setExchangeRate(1.224);
		offer.setDccCurrencyName("USD");
		offer.setMerchantCurrencyCodes("GBP");
		offer.setTransactionAmount("1250");
		assertTrue(wrapper.performDccOnDevice(offer).isDccOfferAccepted());
		assertEquals("2000", wrapper.performCashBackOnDevice(50, null).getCashBackAmount());
		assertTrue(wrapper.isCashBackEnableCard("01"));
	}

	@Test
	public void htmlPageReturnsTheTypedInput() throws Exception {
		start("script", "type=4711");
		// The HTML log line holds the page name and each parameter as name=value. The typed 4711
		// comes back as inputData.
		DisplayHtmlWrapperResult result = wrapper.displayHtml("tip.html", Map.of("amount", "12.50"), 3, true);
		assertTrue(result.isSuccessful());
		assertEquals("4711", result.getInputData());
		assertEquals("HTML tip.html amount=12.50", log("HTML").get(0));
	}

	@Test
	public void firmwareUpgradeUploadsTheNewerComponent() throws Exception {
		start("serial", "123456789", "firmware", "1.0.0.1");
		// The upgrade file sits in the same temporary folder as the metadata file, which names it
		// by file name only.
		Files.write(folder.getRoot().toPath().resolve("vipa.bin"), "firmware".getBytes());
		File meta = file("upgrade.properties", "firmware_upgrade_device_serial=123456789\n"
				+ "firmware_upgrade_components=vipa\nvipa_firmware_version=1.0.0.2\nvipa_firmware_upgrade_files=vipa.bin\n");
		assertTrue(wrapper.upgradeFirmware(1, meta));
		assertEquals("firmware", readPedFile("vipa.bin"));
	}

	/** One Visa CAPK (index 01), terminal country 0826 and one contact application. */
	private static EmvConfigurationWrapperParam emv() {
		// The modulus length 8 matches the eight modulus bytes.
		CapKey capKey = new CapKey();
		capKey.setModulus(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		capKey.setModulusLength(8);
		capKey.setExponent(3);
		capKey.setChecksum(new byte[] { 0x0A, 0x0B });
		EmvConfigurationWrapperParam emv = new EmvConfigurationWrapperParam();
		emv.setCapKey(Map.of("A00000000301", capKey));
		emv.setKernelTlv(Map.of("9F1A", tlv("0826")));
		emv.setApplicationTlv(Map.of("A0000000031010", Map.of("9F1B", tlv("00001388"))));
		return emv;
	}

	/**
	 * Only the value is set; the tag comes from the map key the TLV is stored under.
	 */
	private static KernelTlv tlv(String hex) {
		KernelTlv tlv = new KernelTlv();
		tlv.setValue(Hex.fromString(hex));
		return tlv;
	}
}

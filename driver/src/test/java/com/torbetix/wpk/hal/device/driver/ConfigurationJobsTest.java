/*
 * Runs DeviceDriverVipaImpl's configuration jobs against the PED that PedTestSupport provides,
 * then reads back the files those jobs wrote. Each test calls start() before it uses driver or
 * readPedFile. The tests cover application settings reaching cardapp.cfg, mapp.cfg and the DOL
 * files, the contactless file and one file per CA public key, and a rejected key count that leaves
 * nothing written.
 */
package com.torbetix.wpk.hal.device.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.objects.CapKey;
import com.torbetix.wpk.common.objects.KernelTlv;
import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.VerifoneAacDol;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.VerifoneArqcDol;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.VerifoneTcDol;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.VerifoneTrmDol;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingsDriver;
import com.torbetix.wpk.hal.device.driver.objects.CtlsConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The configuration jobs of DeviceDriverVipaImpl against the PED stand-in. */
public class ConfigurationJobsTest extends PedTestSupport {

	@Test
	public void applicationSettingsReachTheDolAndStaticFiles() throws Exception {
		// Every test here calls this before it touches driver.
		start();
		ApplicationSettingsDriver settings = new ApplicationSettingsDriver();
		// These values are milliseconds: 120000 and 5000 are expected back as 120 and 5 in
		// cardapp.cfg.
		settings.setPinTimeOut("120000");
		settings.setApplicationTimeOut("5000");
		settings.setPinByPass(true);

		assertTrue(driver.configureApplicationSetting(settings));

		// The values change length (30 -> 120, 30 -> 5), so the file is rewritten, not patched.
		assertEquals("[cardapp]\nPIN_TIMEOUT=120\nAPPLICATION_SELECTION_TIMEOUT=5\nOFFLINE_PIN_BYPASS=1\n",
				readPedFile("cardapp.cfg"));
		// The whole file is compared as one string, so any extra, missing or reordered line fails.
		assertEquals("[mapp]\nTIMEOUT_NUMERIC_ENTRY=180\nTIMEOUT_ALPHANUMERIC_ENTRY=120\n"
				+ "AUTO_INITIALISE_CONTACTLESS=1\nCARD_INSERTION_CANCELS_CONTACTLESS=1\n", readPedFile("mapp.cfg"));
		// Each DOL file must equal its config class's text, so a change to a DOL class moves the
		// expected file with it.
		assertEquals(new VerifoneTcDol().getConfigurationData().toString(), readPedFile("TCDOL.CFG"));
		assertEquals(new VerifoneArqcDol().getConfigurationData().toString(), readPedFile("ARQCDOL.CFG"));
		assertEquals(new VerifoneAacDol().getConfigurationData().toString(), readPedFile("AACDOL.CFG"));
		assertEquals(new VerifoneTrmDol().getConfigurationData().toString(), readPedFile("TRMDOL.CFG"));
		// SRED is off on the stand-in, so the card data is asked for in clear.
		assertTrue(readPedFile("CTDOL.CFG").endsWith("5A\n5F24\n57\n"));
	}

	@Test
	public void ctlsConfigurationWritesContlEmvAndOneFilePerCapk() throws Exception {
		start();
		CtlsConfigurationDriverParam ctls = new CtlsConfigurationDriverParam();
		// Sets one contactless application. Its DF8124 is expected as the line
		// "A0000000031010.DF8124 = 000000003000", after the terminal's 9F1A line.
		ctls.setApplicationTlv(Map.of("A0000000031010", Map.of("DF8124", tlv("000000003000"))));

		EmvConfigurationDriverParam emv = emvConfiguration(2);
		// Index 01 gets exponent 65537, which is 0x010001 and three bytes long, so it is written
		// as 03 010001. Index 00 keeps exponent 3, written as 01 03.
		emv.getCapKey().get("A00000000301").setExponent(65537);

		assertTrue(driver.loadCtlsConfiguration(ctls, emv));

		// The contact application's 9F1B is absent from this exact match, so only 9F1A and DF8124
		// reach the file.
		assertEquals("9F1A = 0826\nA0000000031010.DF8124 = 000000003000\n", readPedFile("CONTLEMV.CFG"));
		// modulus, exponent length and exponent (hex of its bytes), checksum
		assertTrue(readPedFile("A000000003.00").endsWith("0102030405060708" + "01" + "03" + "0A0B"));
		assertTrue(readPedFile("A000000003.01").endsWith("0102030405060708" + "03" + "010001" + "0A0B"));
	}

	@Test
	public void moreThan32CapksThrowBeforeAnythingIsWritten() throws Exception {
		start();
		try {
			// Passes 33 keys, one more than the 32 in this test's name, so the job must throw.
			driver.loadCtlsConfiguration(new CtlsConfigurationDriverParam(), emvConfiguration(33));
			fail("33 CAPKs loaded");
		} catch (WpkDeviceDriverException expected) {
			// The missing CONTLEMV.CFG shows the key count is checked before any file is written.
			assertNull(readPedFile("CONTLEMV.CFG"));
		}
	}

	/** count Visa CAPKs (indexes 00, 01 ...), terminal country 0826 and one contact application. */
	private static EmvConfigurationDriverParam emvConfiguration(int count) {
		// The TreeMap keeps the keys sorted, so they come out in index order 00, 01, and so on.
		Map<String, CapKey> capKeys = new TreeMap<>();
		for (int i = 0; i < count; i++) {
			CapKey capKey = new CapKey();
			capKey.setModulus(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
			capKey.setModulusLength(8);
			capKey.setExponent(3);
			capKey.setChecksum(new byte[] { 0x0A, 0x0B });
			// The key is the RID A000000003 plus the index as two upper-case hex digits; for
			// example, i=10 gives A0000000030A.
			capKeys.put(String.format("A000000003%02X", i), capKey);
		}
		EmvConfigurationDriverParam emv = new EmvConfigurationDriverParam();
		emv.setCapKey(capKeys);
		emv.setKernelTlv(Map.of("9F1A", tlv("0826")));
		// This floor limit must not show up in CONTLEMV.CFG, as the contactless test checks.
		emv.setApplicationTlv(Map.of("A0000000031010", Map.of("9F1B", tlv("00001388"))));
		return emv;
	}

	private static KernelTlv tlv(String hex) {
		KernelTlv tlv = new KernelTlv();
		// Only the value is set; every other field of the KernelTlv keeps its default.
		tlv.setValue(Hex.fromString(hex));
		return tlv;
	}
}

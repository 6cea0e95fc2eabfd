package com.torbetix.wpk.hal.device.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file and firmware jobs of DeviceDriverVipaImpl against the PED stand-in. */
public class DeviceAndFileJobsTest extends PedTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLoadedFileExistsAndReadsBackTheSame() throws Exception {
		start();
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		assertFalse(driver.isFileExist("WWW/MAPP/a.bin"));
		assertTrue(driver.loadFile("WWW/MAPP/a.bin", data));
		assertTrue(driver.isFileExist("WWW/MAPP/a.bin"));
		assertArrayEquals(data, readPedFile("WWW/MAPP/a.bin").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void firmwareUpgradeUploadsTheComponentsThatNeedIt() throws Exception {
		start("serial", "123456789", "firmware", "1.0.0.1");
		File meta = firmwarePackage("123456789");

		assertTrue(driver.upgradeFirmware(1, meta));

		// os is at the device's version already; vipa is not, so both its files go up.
		assertFalse(driver.isFileExist("os.bin"));
		assertEquals(new String(Files.readAllBytes(folder.getRoot().toPath().resolve("vipa2.bin")),
				StandardCharsets.ISO_8859_1), readPedFile("vipa2.bin"));
		assertTrue(driver.isFileExist("vipa1.bin"));
		assertEquals("2", load(meta).getProperty("vipa_firmware_upgrade_files_success"));
	}

	@Test
	public void firmwareUpgradeRejectsAnInvalidPackageOrAnotherDevice() throws Exception {
		start("serial", "123456789");
		File meta = firmwarePackage("999999999");
		try {
			driver.upgradeFirmware(1, meta);
			fail("upgraded another device");
		} catch (WpkDeviceDriverException expected) {
			assertFalse(driver.isFileExist("vipa1.bin"));
		}
		assertTrue(new File(folder.getRoot(), "vipa2.bin").delete());
		try {
			driver.upgradeFirmware(1, meta);
			fail("upgraded from an incomplete package");
		} catch (WpkDeviceDriverException expected) {
			assertTrue(ped.getLog().stream().noneMatch(line -> line.startsWith("FILE")));
		}
	}

	/** A package for the serial: os (at version 1.0.0.1, one file) and vipa (1.0.0.2, two files). */
	private File firmwarePackage(String serial) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("firmware_upgrade_device_serial", serial);
		properties.setProperty("firmware_upgrade_components", "os,vipa");
		properties.setProperty("os_firmware_version", "1.0.0.1");
		properties.setProperty("os_firmware_upgrade_files", "os.bin");
		properties.setProperty("vipa_firmware_version", "1.0.0.2");
		properties.setProperty("vipa_firmware_upgrade_files", "vipa1.bin,vipa2.bin");
		for (String name : new String[] { "os.bin", "vipa1.bin", "vipa2.bin" }) {
			Files.write(folder.getRoot().toPath().resolve(name), ("firmware " + name).repeat(20).getBytes());
		}
		File meta = folder.newFile("upgrade.properties");
		try (java.io.OutputStream out = Files.newOutputStream(meta.toPath())) {
			properties.store(out, null);
		}
		return meta;
	}

	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		try (java.io.InputStream in = Files.newInputStream(file.toPath())) {
			properties.load(in);
		}
		return properties;
	}
}

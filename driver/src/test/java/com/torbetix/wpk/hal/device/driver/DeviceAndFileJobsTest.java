/*
 * Checks the driver's file and firmware jobs against a PedStandIn device that it reaches over
 * loopback TCP. The inherited start() fills the protected ped, connection and driver fields, and
 * every test then works through them. Files are written through the driver or straight through
 * VipaCommands and read back with readPedFile, so each check covers both the write and the read
 * path. One test instead uses a scripted socket from connectToDevice, which answers incoming
 * frames in turn. The firmware tests build a properties package in a temporary folder with
 * firmwarePackage and read the driver's counters back from it with load.
 */
package com.torbetix.wpk.hal.device.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.ped.PedStandIn;

/** The file and firmware jobs of DeviceDriverVipaImpl against the PED stand-in. */
public class DeviceAndFileJobsTest extends PedTestSupport {

	/**
	 * The rule gives every test a fresh folder, so firmware files and upgrade.properties written
	 * by one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLoadedFileExistsAndReadsBackTheSame() throws Exception {
		start();
		// The cast wraps 0 to 299 into bytes, so all 256 byte values appear, negative ones
		// included, and the round trip covers more than ASCII.
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		assertFalse(driver.isFileExist("WWW/MAPP/a.bin"));
		assertTrue(driver.loadFile("WWW/MAPP/a.bin", data));
		assertTrue(driver.isFileExist("WWW/MAPP/a.bin"));
		// readPedFile decodes with ISO-8859-1, which maps each byte to exactly one char and back,
		// so getBytes with the same charset restores the original bytes.
		assertArrayEquals(data, readPedFile("WWW/MAPP/a.bin").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test(timeout = 5000)
	public void anUpdateAtAnOffsetWritesTheWholeDataThere() throws Exception {
		start();
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++) {
			// Starting at 1 keeps the first 255 data bytes non-zero, so they cannot be confused
			// with the zero gap expected before offset 5.
			data[i] = (byte) (i + 1);
		}
		// This empties and selects b.bin; updateFile then writes into whichever file is selected.
		assertTrue(VipaCommands.truncateAndSelectFile("b.bin", connection));
		assertTrue(VipaCommands.updateFile(data, 5, connection));
		// The expected file is 305 bytes: five zero bytes before the offset, then all 300 data
		// bytes.
		byte[] file = new byte[305];
		System.arraycopy(data, 0, file, 5, data.length);
		assertArrayEquals(file, readPedFile("b.bin").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** A device that rejects the second of three chunks, then falls silent (5 s per unanswered command). */
	@Test(timeout = 15000)
	public void aRejectedChunkOrASilentDeviceFailsTheUpdateAndEndsTheRead() throws Exception {
		// Per the Javadoc, these three replies answer the three frames of the 500-byte update: OK,
		// a reply with no data and status bytes 0x6A 0x84, then OK. After that the socket never
		// answers, so the 10-byte update and the read each wait about 5 s, which the 15 s timeout
		// allows for.
		connectToDevice(PedStandIn.OK, PedStandIn.reply(new byte[0], 0x6A, 0x84), PedStandIn.OK);
		assertFalse(VipaCommands.updateFile(new byte[500], 0, connection));
		assertFalse(VipaCommands.updateFile(new byte[10], 0, connection));
		// The read on a silent link must still return an array of the requested length, all zeros,
		// and not null.
		assertArrayEquals(new byte[10], VipaCommands.readBinary(10, connection));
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
		// The driver writes a success count back into the metadata file: 2 for vipa's two files,
		// with nothing added for os.
		assertEquals("2", load(meta).getProperty("vipa_firmware_upgrade_files_success"));
	}

	@Test
	public void firmwareUpgradeRejectsAnInvalidPackageOrAnotherDevice() throws Exception {
		start("serial", "123456789");
		// The package names serial 999999999 while the device reports 123456789.
		File meta = firmwarePackage("999999999");
		try {
			driver.upgradeFirmware(1, meta);
			fail("upgraded another device");
		} catch (WpkDeviceDriverException expected) {
			// Inside the catch, this confirms that the rejection came before any file was
			// uploaded.
			assertFalse(driver.isFileExist("vipa1.bin"));
		}
		// The same package, serial unchanged, is offered again with one listed file gone from the
		// folder.
		assertTrue(new File(folder.getRoot(), "vipa2.bin").delete());
		try {
			driver.upgradeFirmware(1, meta);
			fail("upgraded from an incomplete package");
		} catch (WpkDeviceDriverException expected) {
			// The log covers the whole session, so this requires that no FILE line was logged in
			// either attempt.
			assertTrue(ped.getLog().stream().noneMatch(line -> line.startsWith("FILE")));
		}
	}

	/** Connects to a device on a free port that answers the frames in turn with the replies, then is silent. */
	private void connectToDevice(byte[]... replies) throws Exception {
		// Port 0 lets the system choose a free port; the server binds only to loopback with a
		// backlog of one.
		ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// Try-with-resources closes the server after its one accept, so no second connection
			// is taken.
			try (ServerSocket server = device; Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				for (byte[] reply : replies) {
					// Each frame is read as a three-byte header whose third byte is the length,
					// then length plus one trailing byte. The & 0xFF keeps lengths above 127
					// positive: a header 01 00 05 leads to six more bytes.
					byte[] head = new byte[3];
					in.readFully(head);
					in.readFully(new byte[(head[2] & 0xFF) + 1]);
					socket.getOutputStream().write(reply);
				}
				// Draining until end of stream keeps the socket open, so the driver meets silence
				// rather than a closed link.
				while (in.read() >= 0) {
					// silent until the driver closes the link
				}
			} catch (IOException e) {
				// the link ended
			}
		});
		// As a daemon, a thread still blocked in read cannot keep the JVM running after the tests.
		thread.setDaemon(true);
		thread.start();
		// The socket is already bound, so this connect succeeds even if the thread has not yet
		// reached accept.
		connect(device.getLocalPort());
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
			// Each file is "firmware " plus its name, 20 times over: "firmware os.bin" is 15
			// characters, so os.bin is 300 bytes.
			Files.write(folder.getRoot().toPath().resolve(name), ("firmware " + name).repeat(20).getBytes());
		}
		// newFile fails if the name already exists, so firmwarePackage can run at most once per
		// test.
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

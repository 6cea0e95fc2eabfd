/*
 * Runs each PedConnection type end to end. The TCP client talks to PedStandIn in server mode and
 * to a bare ServerSocket, the TCP server accepts PedStandIn or a plain Socket, and serial runs
 * over pseudo-terminals. On failure a TCP client open throws WpkPhysicalCommException, while TCP
 * server and serial opens return false. The long-reply tests expect one receive to yield the first
 * 2048 bytes and the next receive to yield the rest.
 */
package com.torbetix.wpk.physical.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.physical.comm.exception.WpkPhysicalCommException;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import stubs.ped.PedStandIn;

/** The three transports against the PED stand-in, or a plain socket as the TCP device. */
public class PedConnectionTest {

	private static final byte[] UNKNOWN = Hex.fromString("0100043F0000003A");
	private static final byte[] GET_DATE_TIME = Hex.fromString("010004DD100100C9");
	/** A reply longer than the 2048-byte receive buffer: 2048 bytes, then the rest. */
	private static final byte[] LONG_REPLY = new byte[3000];

	static {
		// Filling with 0x22 keeps this reply distinct from the zero bytes sent as stale data in
		// the TCP client test.
		Arrays.fill(LONG_REPLY, (byte) 0x22);
	}

	private static DeviceConnectionDetail detail(PedConnectionType type, String port) {
		DeviceConnectionDetail detail = new DeviceConnectionDetail();
		detail.setPedConnectionType(type);
		detail.setServerIpAddress("127.0.0.1");
		detail.setPort(port);
		// Three seconds to open and 300 ms for the first reply wait. Tests that time the give-up
		// lower the open time to 1000.
		detail.setConnectionTimeOut("3000");
		detail.setTimeOut(300);
		return detail;
	}

	private static PedStandIn standIn(String... settings) throws Exception {
		Properties properties = new Properties();
		// Settings arrive as key, value pairs, so an odd count reads past the end. PedStandIn is
		// started before it is returned.
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		PedStandIn ped = new PedStandIn(properties);
		ped.start();
		return ped;
	}

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port. The socket closes on return, so nothing listens
		// there, which the failure cases need.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void assertExchanges(PedConnection connection) {
		assertArrayEquals(PedStandIn.UNKNOWN_INSTRUCTION, connection.sendRecieve(2000, UNKNOWN, ""));
		byte[] clock = connection.sendRecieve(2000, GET_DATE_TIME, "");
		// clock[2] is the LEN byte after NAD and PCB, so 16 data bytes follow. Hex characters 6 to
		// 33 cover bytes 3 to 16, and read as text they must start with "20".
		assertEquals(16, clock[2]);
		assertTrue(Hex.hexToString(Hex.toString(clock).substring(6, 34)).startsWith("20"));
	}

	private static void assertLongReplyComesInTwoReceives(byte[] first, PedConnection connection) {
		assertArrayEquals(Arrays.copyOf(LONG_REPLY, 2048), first);
		// The second receive must yield the remaining 3000 - 2048 = 952 bytes.
		assertEquals(LONG_REPLY.length - 2048, connection.receive(2000).length);
	}

	@Test(timeout = 20000)
	public void tcpClientConnectsToTheDeviceOrGivesUpAfterTheConnectionTimeout() throws Exception {
		try (PedStandIn ped = standIn("mode", "tcp-server", "port", "0")) {
			PedConnection connection = new PedConnectionFactory()
					.getPedConnection(detail(PedConnectionType.TCPIP_CLIENT, String.valueOf(ped.getPort())));
			assertTrue(connection.openConnection());
			assertExchanges(connection);
			assertTrue(connection.closeConnection());
		}
		DeviceConnectionDetail detail = detail(PedConnectionType.TCPIP_CLIENT, String.valueOf(freePort()));
		detail.setConnectionTimeOut("1000");
		long start = System.currentTimeMillis();
		try {
			new PedConnectionFactory().getPedConnection(detail).openConnection();
			fail("no device listens");
		} catch (WpkPhysicalCommException expected) {
			// With a 1000 ms connection timeout, the failed open must last at least 900 ms, so it
			// waited rather than failing at once.
			assertTrue(System.currentTimeMillis() - start >= 900);
		}
	}

	@Test(timeout = 20000)
	public void tcpClientDropsStaleBytesAndReturnsALongReplyInTwoReceives() throws Exception {
		try (ServerSocket device = new ServerSocket(0)) {
			PedConnection connection = new PedConnectionFactory()
					.getPedConnection(detail(PedConnectionType.TCPIP_CLIENT, String.valueOf(device.getLocalPort())));
			assertTrue(connection.openConnection());
			try (Socket peer = device.accept()) {
				// 3000 zero bytes arrive before any request, and the 300 ms sleep lets them land.
				// The reply must still begin with LONG_REPLY's bytes, so these zeros have to be
				// dropped.
				peer.getOutputStream().write(new byte[3000]);
				Thread.sleep(300);
				new Thread(() -> {
					try {
						// The peer answers only after reading the whole 8-byte request, so the
						// long reply follows the send.
						peer.getInputStream().readNBytes(UNKNOWN.length);
						peer.getOutputStream().write(LONG_REPLY);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}).start();
				assertLongReplyComesInTwoReceives(connection.sendRecieve(2000, UNKNOWN, ""), connection);
			}
		}
	}

	@Test
	public void tcpServerAcceptsTheDeviceOrGivesUpAfterTheConnectionTimeout() throws Exception {
		int port = freePort();
		DeviceConnectionDetail detail = detail(PedConnectionType.TCPIP, String.valueOf(port));
		detail.setConnectionTimeOut("1000");
		PedConnection connection = new PedConnectionFactory().getPedConnection(detail);
		try (PedStandIn ped = standIn("mode", "tcp-client", "port", String.valueOf(port))) {
			assertTrue(connection.openConnection());
			assertExchanges(connection);
			connection.closeConnection();
		}
		long start = System.currentTimeMillis();
		// With no device connecting, a server open returns false after the 1000 ms wait instead of
		// throwing.
		assertFalse(connection.openConnection());
		assertTrue(System.currentTimeMillis() - start >= 900);
	}

	@Test(timeout = 20000)
	public void tcpServerReturnsALongMessageInTwoReceives() throws Exception {
		int port = freePort();
		PedConnection connection = new PedConnectionFactory()
				.getPedConnection(detail(PedConnectionType.TCPIP, String.valueOf(port)));
		// openConnection runs on another thread while this thread connects to the port as the
		// device.
		FutureTask<Boolean> open = new FutureTask<>(connection::openConnection);
		new Thread(open).start();
		Socket device = null;
		while (device == null) {
			try {
				device = new Socket("127.0.0.1", port);
			} catch (ConnectException notYetListening) {
				Thread.sleep(50);
			}
		}
		try (Socket peer = device) {
			// The data is written before the open result is read, so it is already waiting when
			// the first receive runs.
			peer.getOutputStream().write(LONG_REPLY);
			assertTrue(open.get());
			assertLongReplyComesInTwoReceives(connection.receive(2000), connection);
			connection.closeConnection();
		}
	}

	@Test
	public void serialOpensThroughTheDateTimeProbeAndInterruptWakesAReceiver() throws Exception {
		File hostTty = new File("target/host-tty");
		try (PedStandIn ped = standIn("mode", "serial", "serial.device", "target/ped-tty", "serial.hostDevice",
				hostTty.getPath())) {
			PedConnection connection = new PedConnectionFactory()
					.getPedConnection(detail(PedConnectionType.SERIAL, hostTty.getAbsolutePath()));
			assertTrue(connection.openConnection());
			assertExchanges(connection);
			assertTrue(connection.getCommPorts() != null);

			// interruptComm arrives from another thread 300 ms into a 10 s receive, which must
			// then return null well within 5 s.
			Thread wake = new Thread(() -> {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				connection.interruptComm();
			});
			wake.start();
			long start = System.currentTimeMillis();
			assertNull(connection.receive(10000));
			assertTrue(System.currentTimeMillis() - start < 5000);
			assertTrue(connection.closeConnection());
		}
	}

	@Test
	public void serialOpenFailsWhenNobodyAnswersTheProbe() throws Exception {
		File hostTty = new File("target/silent-host-tty");
		// socat links two pseudo-terminals with nothing answering on the PED side, so the open
		// gets no reply. socat must be on the PATH.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=target/silent-ped-tty",
				"pty,raw,echo=0,link=" + hostTty.getPath()).start();
		try {
			// Waits up to 50 × 100 ms = 5 s for the host link to appear.
			for (int i = 0; i < 50 && !hostTty.exists(); i++) {
				Thread.sleep(100);
			}
			PedConnection connection = new PedConnectionFactory()
					.getPedConnection(detail(PedConnectionType.SERIAL, hostTty.getAbsolutePath()));
			assertFalse(connection.openConnection());
		} finally {
			// Ends socat even when an assertion fails.
			socat.destroy();
		}
	}
}

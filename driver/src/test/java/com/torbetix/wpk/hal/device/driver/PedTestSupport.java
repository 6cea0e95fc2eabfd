package com.torbetix.wpk.hal.device.driver;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.DeviceDriverVipaImpl;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.PedConnectionFactory;
import com.torbetix.wpk.physical.comm.PedConnectionType;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.After;

import stubs.ped.PedStandIn;

/**
 * Starts the PED stand-in on a free TCP port and joins the driver to it the way the kernel does:
 * PedConnectionFactory (TCPIP_CLIENT), then DeviceDriverVipaImpl.
 */
public abstract class PedTestSupport {

	protected PedStandIn ped;
	protected PedConnection connection;
	protected DeviceDriverVipaImpl driver;

	/** Starts the stand-in with the settings (key, value, key, value ...) and connects the driver. */
	protected DeviceDriverVipaImpl start(String... settings) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("mode", "tcp-server");
		properties.setProperty("port", "0");
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		ped = new PedStandIn(properties);
		ped.start();
		connect(ped.getPort());
		driver = new DeviceDriverVipaImpl(connection, new TerminalInfo("T0000001", "I01", ""));
		return driver;
	}

	/** Opens connection as a TCP client to the device listening on the port of this machine. */
	protected void connect(int port) {
		DeviceConnectionDetail detail = new DeviceConnectionDetail();
		detail.setPedConnectionType(PedConnectionType.TCPIP_CLIENT);
		detail.setServerIpAddress("127.0.0.1");
		detail.setPort(String.valueOf(port));
		detail.setConnectionTimeOut("3000");
		connection = new PedConnectionFactory().getPedConnection(detail);
		connection.openConnection();
	}

	/** Reads a file back from the stand-in the way the driver does: select, binary status, read. */
	protected String readPedFile(String name) {
		if (!VipaCommands.selectFile(name, connection)) {
			return null;
		}
		return new String(VipaCommands.readBinary(VipaCommands.readFileSize(name, connection), connection),
				StandardCharsets.ISO_8859_1);
	}

	@After
	public void stopPed() {
		if (connection != null) {
			connection.closeConnection();
		}
		if (ped != null) {
			ped.close();
		}
	}
}

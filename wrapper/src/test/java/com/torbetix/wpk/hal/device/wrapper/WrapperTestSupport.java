package com.torbetix.wpk.hal.device.wrapper;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.PedIdentifier;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.wrapper.impl.Verifone7816HalWrapperImpl;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.PedConnectionFactory;
import com.torbetix.wpk.physical.comm.PedConnectionType;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.ped.PedStandIn;

/**
 * Starts the PED stand-in on a free TCP port and joins the wrapper to it the way the kernel does:
 * PedConnectionFactory (TCPIP_CLIENT), then Verifone7816HalWrapperImpl, which gets
 * DeviceDriverVipaImpl from the driver factory.
 */
public abstract class WrapperTestSupport {

	protected PedStandIn ped;
	protected PedConnection connection;
	protected HalWrapper wrapper;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the stand-in with the settings (key, value ...) for a P400 and joins the wrapper. */
	protected HalWrapper start(String... settings) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("mode", "tcp-server");
		properties.setProperty("port", "0");
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		ped = new PedStandIn(properties);
		ped.start();
		DeviceConnectionDetail detail = new DeviceConnectionDetail();
		detail.setPedConnectionType(PedConnectionType.TCPIP_CLIENT);
		detail.setPedIdentifier(PedIdentifier.VERIFONE_P400);
		detail.setServerIpAddress("127.0.0.1");
		detail.setPort(String.valueOf(ped.getPort()));
		detail.setConnectionTimeOut("3000");
		connection = new PedConnectionFactory().getPedConnection(detail);
		connection.openConnection();
		wrapper = new Verifone7816HalWrapperImpl(connection, new TerminalInfo("T0000001", "I01", ""));
		return wrapper;
	}

	/** A local file with the text. */
	protected File file(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/** The PED file's text read back over the connection, or null when the PED has no such file. */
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

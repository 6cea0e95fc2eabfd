package com.torbetix.wpk.logic;

import com.torbetix.wpk.logic.factories.HelperCommandsFactory;
import com.torbetix.wpk.logic.helpercmd.impl.HelperCommandsImpl;
import com.torbetix.wpk.logic.integration.KernelInterface;
import com.torbetix.wpk.logic.integration.PaymentKernelIntegration;
import com.torbetix.wpk.physical.comm.PedConnectionType;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

import java.util.Properties;

import org.junit.After;

import stubs.ped.PedStandIn;

/**
 * Starts the PED stand-in on a free TCP port and builds the kernel on it as a caller does:
 * PaymentKernelIntegration (TCPIP_CLIENT), then the helper commands, connected.
 */
public abstract class KernelTestSupport {

	protected PedStandIn ped;
	protected PaymentKernelIntegration kernel;
	protected HelperCommandsImpl helper;

	/** Starts the stand-in with the settings (key, value, key, value ...) and connects the kernel. */
	protected HelperCommandsImpl start(String... settings) throws Exception {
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
		detail.setServerIpAddress("127.0.0.1");
		detail.setPort(String.valueOf(ped.getPort()));
		detail.setConnectionTimeOut("3000");
		detail.setTerminalId("T0000001");
		detail.setInstanceId("I01");
		kernel = new PaymentKernelIntegration(detail);
		helper = ((HelperCommandsFactory) kernel.getPaymentKernelInterface(KernelInterface.HELPERCOMMANDS))
				.getHelperCommands();
		helper.connect();
		return helper;
	}

	@After
	public void stopPed() {
		if (helper != null) {
			helper.disconnect();
		}
		if (ped != null) {
			ped.close();
		}
	}
}

package com.torbetix.wpk.logic.factories;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.hal.device.wrapper.HalWrapper;
import com.torbetix.wpk.hal.device.wrapper.impl.Verifone7816HalWrapperImpl;
import com.torbetix.wpk.physical.comm.PedConnection;

/**
 * Gives the {@link HalWrapper} on the integration's connection for PED set-up: application
 * settings, EMV and contactless configuration, files, language, firmware.
 */
public class PedConfigurationFactory implements PaymentKernelIntegrationFactory {

	private final HalWrapper halWrapper;

	public PedConfigurationFactory(PedConnection pedConnection, TerminalInfo terminalInfo) {
		halWrapper = new Verifone7816HalWrapperImpl(pedConnection, terminalInfo);
	}

	public HalWrapper getHalWrapper() {
		return halWrapper;
	}
}

package com.torbetix.wpk.logic.factories;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.hal.device.wrapper.HalWrapper;
import com.torbetix.wpk.hal.device.wrapper.impl.Verifone7816HalWrapperImpl;
import com.torbetix.wpk.physical.comm.PedConnection;

/**
 * Gives the {@link HalWrapper} on the integration's connection for the payment flow: card read,
 * first and second GenAC, receipt, end of transaction, DCC and cash back.
 */
public class PaymentLogicFactory implements PaymentKernelIntegrationFactory {

	private final HalWrapper halWrapper;

	public PaymentLogicFactory(PedConnection pedConnection, TerminalInfo terminalInfo) {
		halWrapper = new Verifone7816HalWrapperImpl(pedConnection, terminalInfo);
	}

	public HalWrapper getHalWrapper() {
		return halWrapper;
	}
}

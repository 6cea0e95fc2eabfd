/*
 * Checks that PaymentKernelIntegration maps each KernelInterface to its own factory class and
 * returns the same instance on every call. It also shows that the configuration and payment
 * factories' wrappers both work on the connection the helper commands opened in start().
 */
package com.torbetix.wpk.logic.integration;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMessageWrapperParam;
import com.torbetix.wpk.logic.KernelTestSupport;
import com.torbetix.wpk.logic.factories.HelperCommandsFactory;
import com.torbetix.wpk.logic.factories.PaymentKernelIntegrationFactory;
import com.torbetix.wpk.logic.factories.PaymentLogicFactory;
import com.torbetix.wpk.logic.factories.PedConfigurationFactory;

import java.util.Map;

import org.junit.Test;

public class PaymentKernelIntegrationTest extends KernelTestSupport {

	@Test
	public void eachKernelInterfaceGivesItsFactoryTheSameOnEachCall() throws Exception {
		start();
		// The map gives the factory class each KernelInterface is expected to produce.
		Map<KernelInterface, Class<?>> factories = Map.of(KernelInterface.PEDCONFIGURATION,
				PedConfigurationFactory.class, KernelInterface.PAYMENTLOGIC, PaymentLogicFactory.class,
				KernelInterface.HELPERCOMMANDS, HelperCommandsFactory.class);
		for (KernelInterface kernelInterface : KernelInterface.values()) {
			PaymentKernelIntegrationFactory factory = kernel.getPaymentKernelInterface(kernelInterface);
			assertSame(factories.get(kernelInterface), factory.getClass());
			// assertSame on a second call proves the integration keeps one factory per interface
			// rather than building a new one each time.
			assertSame(factory, kernel.getPaymentKernelInterface(kernelInterface));
		}
		// Every factory works on the one connection the helper commands opened.
		assertTrue(((PedConfigurationFactory) kernel.getPaymentKernelInterface(KernelInterface.PEDCONFIGURATION))
				.getHalWrapper().displayMessages(new DisplayMessageWrapperParam("CONFIG", 1, true)));
		assertTrue(((PaymentLogicFactory) kernel.getPaymentKernelInterface(KernelInterface.PAYMENTLOGIC))
				.getHalWrapper().displayMessages(new DisplayMessageWrapperParam("PAYMENT", 1, true)));
		String log = String.join("|", ped.getLog());
		assertTrue(log, log.contains("CONFIG") && log.contains("PAYMENT"));
	}
}

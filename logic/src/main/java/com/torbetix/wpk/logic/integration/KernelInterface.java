package com.torbetix.wpk.logic.integration;

/**
 * The parts of the kernel a caller asks {@link PaymentKernelIntegration} for; each gives its own
 * factory.
 */
public enum KernelInterface {

	PEDCONFIGURATION,
	PAYMENTLOGIC,
	HELPERCOMMANDS
}

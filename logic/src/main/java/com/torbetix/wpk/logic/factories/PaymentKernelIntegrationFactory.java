package com.torbetix.wpk.logic.factories;

/**
 * What {@link com.torbetix.wpk.logic.integration.PaymentKernelIntegration} hands out: each factory
 * is built on the PED connection and terminal of that integration, and its one getter gives what
 * it is for, so a caller casts to the factory of the {@code KernelInterface} it asked for.
 */
public interface PaymentKernelIntegrationFactory {
}

/*
 * Runs KernelExample.main against a PedStandIn set up with a chip card and an accepted PIN,
 * passing it the loopback address and the PED's port, then checks what the PED logged.
 */
package com.torbetix.wpk.logic.example;

import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import stubs.ped.PedStandIn;

public class KernelExampleTest {

	@Test
	public void exampleRunsAChipSaleToTheEnd() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("port", "0");
		settings.setProperty("card.type", "chip");
		settings.setProperty("card.pin", "ok");
		try (PedStandIn ped = new PedStandIn(settings)) {
			ped.start();
			KernelExample.main(new String[] { "127.0.0.1", String.valueOf(ped.getPort()) });
			// Joining the entries with '|' lets one regex require PIN, first GenAC, approval,
			// receipt and card removal to appear in this order.
			String log = String.join("|", ped.getLog());
			assertTrue(log, log.matches(".*PIN ok.*GENAC1 online 1250.*GENAC2 approved.*PRINT APPROVED.*CARD OUT.*"));
		}
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.objects.CtlsConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;

/**
 * Builds the contactless EMV file: the terminal data the contact and contactless kernels share
 * (the EMV configuration's kernelTlv), then each contactless application's data (the contactless
 * configuration's applicationTlv) with its AID in front, in the format of VerifoneIccData:
 *
 * <pre>
 * TAG = VALUE
 * AID.TAG = VALUE
 * 5F2A = 0826
 * A0000000031010.DF8124 = 000000003000
 * </pre>
 */
public class VerifoneContlEmvData {

	private final EmvConfigurationDriverParam emvConfiguration;

	private final CtlsConfigurationDriverParam ctlsConfiguration;

	public VerifoneContlEmvData(EmvConfigurationDriverParam emvConfiguration,
			CtlsConfigurationDriverParam ctlsConfiguration) {
		this.emvConfiguration = emvConfiguration;
		this.ctlsConfiguration = ctlsConfiguration;
	}

	public String prepareContlEmvData() {
		StringBuilder contlEmvData = new StringBuilder();
		VerifoneIccData.appendTlvLines(contlEmvData, "", emvConfiguration.getKernelTlv());
		VerifoneIccData.appendApplicationLines(contlEmvData, ctlsConfiguration.getApplicationTlv());
		return contlEmvData.toString();
	}
}

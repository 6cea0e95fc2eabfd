package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.KernelTlv;

import java.util.Map;

/** The contactless configuration to write to the PED's contactless EMV file. */
public class CtlsConfigurationWrapperParam {

	/** Contactless application data by AID (hex), then by tag, e.g. DF8124 transaction limit, 9F66 TTQ. */
	private Map<String, Map<String, KernelTlv>> applicationTlv;

	public Map<String, Map<String, KernelTlv>> getApplicationTlv() {
		return applicationTlv;
	}

	public void setApplicationTlv(Map<String, Map<String, KernelTlv>> applicationTlv) {
		this.applicationTlv = applicationTlv;
	}
}

package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.CapKey;
import com.torbetix.wpk.common.objects.KernelTlv;

import java.util.Map;

/** The EMV configuration to write to the PED. */
public class EmvConfigurationWrapperParam {

	/** CA public keys by RID (10 hex digits) + index (2 hex digits), e.g. "A00000000405". */
	private Map<String, CapKey> capKey;

	/** Terminal data by tag (upper-case hex), e.g. 9F1A country code, 5F2A currency, 9F33 capabilities. */
	private Map<String, KernelTlv> kernelTlv;

	/** Application data by AID (hex), then by tag, e.g. 9F1B floor limit, 9F09 version, DF0D TAC. */
	private Map<String, Map<String, KernelTlv>> applicationTlv;

	public Map<String, CapKey> getCapKey() {
		return capKey;
	}

	public void setCapKey(Map<String, CapKey> capKey) {
		this.capKey = capKey;
	}

	public Map<String, KernelTlv> getKernelTlv() {
		return kernelTlv;
	}

	public void setKernelTlv(Map<String, KernelTlv> kernelTlv) {
		this.kernelTlv = kernelTlv;
	}

	public Map<String, Map<String, KernelTlv>> getApplicationTlv() {
		return applicationTlv;
	}

	public void setApplicationTlv(Map<String, Map<String, KernelTlv>> applicationTlv) {
		this.applicationTlv = applicationTlv;
	}
}

package com.torbetix.wpk.common.objects;

import java.util.Map;

/** The kernel's EMV configuration, by tag (upper-case hex). */
public class EmvConfiguration {

	private Map<String, KernelTlv> kernelTlv;

	public Map<String, KernelTlv> getKernelTlv() {
		return kernelTlv;
	}

	public void setKernelTlv(Map<String, KernelTlv> kernelTlv) {
		this.kernelTlv = kernelTlv;
	}
}

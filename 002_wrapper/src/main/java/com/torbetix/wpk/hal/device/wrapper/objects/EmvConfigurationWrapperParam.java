package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.CapKey;

import java.util.Map;

/** The EMV configuration to write to the PED. */
public class EmvConfigurationWrapperParam {

	/** CA public keys by RID (10 hex digits) + index (2 hex digits), e.g. "A00000000405". */
	private Map<String, CapKey> capKey;

	public Map<String, CapKey> getCapKey() {
		return capKey;
	}

	public void setCapKey(Map<String, CapKey> capKey) {
		this.capKey = capKey;
	}
}

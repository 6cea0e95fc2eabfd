package com.torbetix.wpk.hal.device.driver.configenum;

/** PED files written from the EMV configuration: the CA public keys and the EMV terminal data. */
public enum DynamicConfigurationFiles {
	CFG_ICCKEYS("ICCKEYS.KEY"),
	CFG_ICCDATA("ICCDATA.DAT");

	private final String fileName;

	DynamicConfigurationFiles(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}

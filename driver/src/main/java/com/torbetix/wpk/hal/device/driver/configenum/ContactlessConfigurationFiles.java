package com.torbetix.wpk.hal.device.driver.configenum;

/** PED files written from the contactless configuration (named like the .CFG files of TerminalCommandConstants). */
public enum ContactlessConfigurationFiles {
	CFG_CONTLEMV("CONTLEMV.CFG");

	private final String fileName;

	ContactlessConfigurationFiles(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}

package com.torbetix.wpk.hal.device.driver.configenum;

/**
 * PED configuration files whose settings the application settings update, in the order they are
 * loaded: the card application's file (PIN and application selection timeouts, offline PIN bypass;
 * UpdateCardApp) and the main application's file (entry timeouts, contactless behaviour; UpdateMapp).
 */
public enum StaticConfigurationFiles {
	CFG_CARDAPP("cardapp.cfg"),
	CFG_MAPP("mapp.cfg");

	private final String fileName;

	StaticConfigurationFiles(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}

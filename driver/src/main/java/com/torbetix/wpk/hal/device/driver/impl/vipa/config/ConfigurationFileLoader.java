package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.configenum.StaticConfigurationFiles;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingsDriver;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

/**
 * Updates the PED's static configuration files from the application settings: the card
 * application's file through UpdateCardApp (PIN and application selection timeouts, offline PIN
 * bypass) and the main application's file through UpdateMapp (entry timeouts, contactless
 * behaviour). Each file is read from the PED and its values changed in place.
 */
public class ConfigurationFileLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationFileLoader.class);

	private final PedConnection pedConnection;

	private final ApplicationSettingsDriver applicationSettingsDriver;

	public ConfigurationFileLoader(PedConnection pedConnection, ApplicationSettingsDriver applicationSettingsDriver) {
		this.pedConnection = pedConnection;
		this.applicationSettingsDriver = applicationSettingsDriver;
	}

	/**
	 * False when the file cannot be selected on the PED (UpdateConfiguration reports only that).
	 */
	public boolean updatePedFileConfiguration(StaticConfigurationFiles configurationFile) {
		UpdateConfiguration updateConfiguration;
		switch (configurationFile) {
			case CFG_CARDAPP:
				updateConfiguration = new UpdateCardApp(pedConnection, applicationSettingsDriver);
				break;
			case CFG_MAPP:
				updateConfiguration = new UpdateMapp(pedConnection);
				break;
			default:
				LOGGER.error("ERROR_MSG", () -> "No update for " + configurationFile);
				return false;
		}
		boolean result = updateConfiguration.updateFileData(configurationFile.getFileName());
		if (!result) {
			LOGGER.error("SELECT_FILE_FAILED", configurationFile::getFileName);
		}
		return result;
	}
}

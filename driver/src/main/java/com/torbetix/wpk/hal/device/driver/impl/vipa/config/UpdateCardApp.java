/*
 * Sets the PIN timeout, the application selection timeout and the offline PIN bypass flag in a PED
 * file through updateExistingConfiguration, which replaces existing values or appends missing
 * keys.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.wpkenum.TimeOut;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingsDriver;
import com.torbetix.wpk.physical.comm.PedConnection;

import java.util.HashMap;
import java.util.Map;

public class UpdateCardApp extends UpdateConfiguration {

	ApplicationSettingsDriver appSettingDriver = null;

	public UpdateCardApp(PedConnection pedConnection, ApplicationSettingsDriver applicationSettingDriver) {
		super(pedConnection);
		appSettingDriver = applicationSettingDriver;

	}

	@Override
	public boolean updateFileData(String fileName) {

		Map<String, String> map = new HashMap<>();
		// Timeouts must be integer strings in milliseconds; the base class divides them by 1000,
		// so "30000" is written as 30.
		map.put(TimeOut.PIN_TIMEOUT.name(), appSettingDriver.getPinTimeOut());
		map.put(TimeOut.APPLICATION_SELECTION_TIMEOUT.name(), appSettingDriver.getApplicationTimeOut());

		// Pin bypass
		if (appSettingDriver.isPinByPass()) {
			// The bypass flag is written as 1 or 0 with no conversion.
			map.put("OFFLINE_PIN_BYPASS", "1");
		} else {
			map.put("OFFLINE_PIN_BYPASS", "0");
		}
		return updateExistingConfiguration(map, fileName);

	}

}

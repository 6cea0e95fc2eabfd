package com.torbetix.wpk.common.wpkenum;

/**
 * PED configuration timeouts: the name is the configuration key. The entry timeouts carry their
 * value in seconds (the same as ApplicationSettingConstants NUMERIC_TIME_OUT / ALPHA_NUMERIC_TIME_OUT
 * in the driver); the PIN and application selection timeouts come from the application settings.
 */
public enum TimeOut {
	PIN_TIMEOUT(null),
	APPLICATION_SELECTION_TIMEOUT(null),
	TIMEOUT_NUMERIC_ENTRY("180"),
	TIMEOUT_ALPHANUMERIC_ENTRY("120");

	private final String value;

	TimeOut(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

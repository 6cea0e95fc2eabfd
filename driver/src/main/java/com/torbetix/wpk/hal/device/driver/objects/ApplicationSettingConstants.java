/*
 * Enum that pairs each constant with a fixed string returned by getValue(). Some constants carry a
 * setting key name, and others carry a number held as text.
 */
package com.torbetix.wpk.hal.device.driver.objects;

public enum ApplicationSettingConstants {

	
	TIME_OUT_NUMERIC("TIMEOUT_NUMERIC_ENTRY"),
	
	TIME_OUT_ALPHA_NUMERIC("TIMEOUT_ALPHANUMERIC_ENTRY"), NUMERIC_TIME_OUT("180"),
	ALPHA_NUMERIC_TIME_OUT("120"), REFUND_COMPLETED("51"),PIN_TIMEOUT("PIN_TIMEOUT"),APPLICATION_SELECTION_TIMEOUT(
			"APPLICATION_SELECTION_TIMEOUT"), AUTO_INITIALISE_CONTACTLESS("1"), CARD_INSERTION_CANCELS_CONTACTLESS(
					"1");

	private final String enumValue;

	public String getValue() {
		return enumValue;
	}

	ApplicationSettingConstants(String enumValue) {
		this.enumValue = enumValue;
	}
}

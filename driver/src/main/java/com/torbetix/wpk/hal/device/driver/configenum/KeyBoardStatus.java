package com.torbetix.wpk.hal.device.driver.configenum;

/** Whether the PED's keyboard is turned on or off. */
public enum KeyBoardStatus {
	ENABLE,
	DISABLE;
}

package com.torbetix.wpk.hal.device.driver.objects;

/** The kind of PED reset: a soft reset keeps the session, a hard reset restarts the PED. */
public enum ResetDeviceParam {
	SOFT_RESET,
	HARD_RESET;
}

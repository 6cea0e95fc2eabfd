package com.torbetix.wpk.common.wpkenum;

/** The PED's card readers, alone or together, that a command enables or disables. */
public enum DeviceReaderModes {
	DEFAULT,
	CHIP,
	MAGS_STRIPE,
	MAGS_STRIPE_WITH_KEYBOARD,
	CONTACTLESS,
	BOTH_CHIP_MAG;
}

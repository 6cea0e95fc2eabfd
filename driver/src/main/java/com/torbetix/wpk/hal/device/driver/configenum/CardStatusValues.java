package com.torbetix.wpk.hal.device.driver.configenum;

/** The card slot and reader state the PED reports in tag 48, plus the cases with no answer. */
public enum CardStatusValues {
	/** 48 = 0000 */
	NO_CARD_INSERTED_SWIPED,
	/** 48 = 0005 or 0007 */
	CARD_SWIPED,
	/** 48 = 0300 */
	CHIP_INSERTED,
	/** 48 = 0100 */
	WRONG_INSERTED,
	/** 48 = 0001 */
	WRONG_SWIPED,
	UNKNOWN,
	TIMEOUT,
	PIN_PED_DISCONNECTED;
}

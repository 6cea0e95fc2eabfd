package com.torbetix.wpk.common.wpkenum;

/**
 * POS entry modes the driver sets itself, as two-digit ISO 8583 field 22 codes (the PED reports
 * contactless reads as 07 or 91 in tag 9F39).
 */
public enum PosEntryModes {
	/** Magnetic stripe read in full. */
	CONTACT_SWIPE("90"),
	/** Card number keyed in. */
	POS_ENTRY_MODE_KEYED("01");

	private final String posEntryMode;

	PosEntryModes(String posEntryMode) {
		this.posEntryMode = posEntryMode;
	}

	public String getPosEntryMode() {
		return posEntryMode;
	}
}

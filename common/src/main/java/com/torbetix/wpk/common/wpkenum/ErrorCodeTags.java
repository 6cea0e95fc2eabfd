package com.torbetix.wpk.common.wpkenum;

/**
 * Status words (SW1 SW2, upper-case hex) a VIPA PED answers with instead of 9000, and what each
 * means. The menu and keyed-input commands match a reply's error code against these.
 */
public enum ErrorCodeTags {
	CANCELLED_OR_TIMEOUT("9F41", "Cancelled by the cardholder or timed out"),
	CANCEL_KEY_PRESSED("9F43", "Cancel key pressed"),
	CARD_REMOVED("9F23", "Card removed"),
	BAD_CARD("9F25", "Bad card"),
	UNSUPPORTED_CARD("9F28", "Card not supported"),
	CANDIDATE_LIST_ERROR("9F29", "No application on the card can be used"),
	INVALID_CARD("9F2D", "Invalid card"),
	KEY_HASH_FAILURE("9F40", "CA public key hash check failed"),
	CTLS_COLLISION("9F31", "More than one contactless card presented"),
	CTLS_USE_CHIP_AND_PIN("9F33", "Insert or swipe the card"),
	CTLS_USE_CHIP("9F34", "Insert the card"),
	CTLS_CONSUMER_CVM("9F35", "See phone for instructions"),
	CTLS_UNSOLICITED_RESPONSE("9F36", "Unsolicited contactless response"),
	CTLS_RETAP_CARD("9F37", "Present the card again");

	private final String code;
	private final String value;

	ErrorCodeTags(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	/** The description of the status. */
	public String getValue() {
		return value;
	}
}

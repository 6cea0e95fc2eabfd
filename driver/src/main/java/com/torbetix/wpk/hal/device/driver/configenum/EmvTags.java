package com.torbetix.wpk.hal.device.driver.configenum;

/**
 * Tags of the first and second GenAC requests: tagName() is the tag as upper-case hex (the EMV
 * tags of TerminalCommandConstants), tagValue() a fixed value where the request always sends one,
 * else null.
 */
public enum EmvTags {
	TAG_APPLICATION_IDENTIFIER("9F06", null),
	TAG_TRANSACTION_CURRENCY_CODE("5F2A", null),
	/** ',' as the radix separator: the tag and value the online PIN request (StartTransaction) sends. */
	TAG_RADIX_SEPARATOR("DFA217", "2C"),
	TAG_AMOUNT("9F02", null),
	TAG_TRANSACTION_TYPE("9C", null),
	TAG_OTHER_AMOUNT("9F03", null),
	/** The terminal floor limit, sent as zero with cash back. */
	TAG_FLOOR_LIMIT("9F1B", null),
	AUTHORISATION_RESPONSE_CODE("8A", null),
	ISSUER_AUTHENTICATION_DATA("91", null);

	private final String tagName;
	private final String tagValue;

	EmvTags(String tagName, String tagValue) {
		this.tagName = tagName;
		this.tagValue = tagValue;
	}

	public String tagName() {
		return tagName;
	}

	public String tagValue() {
		return tagValue;
	}
}

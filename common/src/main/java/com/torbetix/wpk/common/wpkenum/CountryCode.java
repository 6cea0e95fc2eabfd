package com.torbetix.wpk.common.wpkenum;

/** Countries the kernel treats specially, with the code a transaction's default country is given in. */
public enum CountryCode {
	/** ISO 3166-1 numeric code, the form of the EMV terminal country code (tag 9F1A). */
	UNITED_KINGDOM("826");

	private final String value;

	CountryCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

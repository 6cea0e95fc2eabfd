package com.torbetix.wpk.common.objects;

/** The issuer entry of a dataset: the card's issuer name and code. */
public class IssuerDataset {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

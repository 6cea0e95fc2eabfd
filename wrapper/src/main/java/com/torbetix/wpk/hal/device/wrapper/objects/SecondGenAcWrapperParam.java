package com.torbetix.wpk.hal.device.wrapper.objects;

/** The host's answer, handed to the card in the second GenAC. */
public class SecondGenAcWrapperParam {

	/** May be followed by '|' and more text, which is not sent. */
	private String authorisationCode;
	/** 1 approves. */
	private int authorisationDecision;
	/** Two characters, e.g. "00", "05", "Z3". */
	private String authorisationResponseCode;
	/** Hex, sent as is. */
	private String issuerScriptTemplate2;
	/** Hex. */
	private String issuerAuthenticationData;
	/** The card was read contactless: the PED continues its contactless transaction instead. */
	private boolean contactlessMode;

	public String getAuthorisationCode() {
		return authorisationCode;
	}

	public void setAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}

	public int getAuthorisationDecision() {
		return authorisationDecision;
	}

	public void setAuthorisationDecision(int authorisationDecision) {
		this.authorisationDecision = authorisationDecision;
	}

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public String getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	public void setIssuerScriptTemplate2(String issuerScriptTemplate2) {
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
	}

	public String getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public void setIssuerAuthenticationData(String issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public boolean isContactlessMode() {
		return contactlessMode;
	}

	public void setContactlessMode(boolean contactlessMode) {
		this.contactlessMode = contactlessMode;
	}
}

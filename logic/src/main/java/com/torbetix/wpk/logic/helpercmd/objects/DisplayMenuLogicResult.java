/*
 * Holds the result of a menu shown on the PED: the chosen option, whether the selection succeeded,
 * and the PED's response code and description. HelperCommandsImpl fills it from the wrapper's
 * result.
 */
package com.torbetix.wpk.logic.helpercmd.objects;

/** The menu option the cardholder chose on the PED, or why there is none. */
public class DisplayMenuLogicResult {

	/**
	 * The chosen option's position as text, counting from 1: picking the second of SALE and REFUND
	 * gives "2".
	 */
	private String value;
	private boolean successful;
	private String responseCode;
	private String responseCodeDescription;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseCodeDescription() {
		return responseCodeDescription;
	}

	public void setResponseCodeDescription(String responseCodeDescription) {
		this.responseCodeDescription = responseCodeDescription;
	}
}

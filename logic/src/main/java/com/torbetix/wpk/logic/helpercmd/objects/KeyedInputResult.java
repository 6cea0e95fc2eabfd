/*
 * Holds the result of a keypad entry: the typed data, whether the entry succeeded, and the PED's
 * response code and description. HelperCommandsImpl copies these from the wrapper's result.
 */
package com.torbetix.wpk.logic.helpercmd.objects;

/** What the cardholder typed on the PED keypad, or why the entry failed. */
public class KeyedInputResult {

	private boolean successful;
	/**
	 * The characters as typed, for example "1234" for a numeric entry.
	 */
	private String data;
	private String responseCode;
	private String responseCodeDescription;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

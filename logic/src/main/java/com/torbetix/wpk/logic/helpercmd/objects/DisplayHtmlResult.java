package com.torbetix.wpk.logic.helpercmd.objects;

/** The outcome of showing an HTML page on the PED. */
public class DisplayHtmlResult {

	private boolean successful;
	private String responseCode;
	private String responseCodeDescription;
	/** The code of the key that ended the page, as hex: 0D the green (enter) key. */
	private String keyPressed;
	/** The text the cardholder typed into the page. */
	private String inputData;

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

	public String getKeyPressed() {
		return keyPressed;
	}

	public void setKeyPressed(String keyPressed) {
		this.keyPressed = keyPressed;
	}

	public String getInputData() {
		return inputData;
	}

	public void setInputData(String inputData) {
		this.inputData = inputData;
	}
}

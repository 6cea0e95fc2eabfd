/*
 * The result of one keyed entry, filled by DeviceWrapperMapper from the driver's result through
 * four plain copies.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

/** The text typed on the PED, or the status that ended the entry. */
public class KeyedInputWrapperResult {

	private boolean successful;
	/**
	 * The typed text, e.g. "1234" or "AB-12" in the test. Read it together with successful and the
	 * response code.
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

/*
 * Holds a menu outcome that DeviceWrapperMapper fills from the driver's result. Its four fields
 * are copied one to one and carry no logic.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

/** The option chosen on a PED menu, or the status that ended the menu. */
public class DisplayMenuWrapperResult {

	/**
	 * The chosen option as text. In the test, picking the second of two options gives "2".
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

package com.torbetix.wpk.hal.device.wrapper.objects;

/** Application settings to write to the PED's configuration files; timeouts are milliseconds as text. */
public class ApplicationSettingsWrapper {

	private String pinTimeOut;
	private String applicationTimeOut;
	private boolean pinByPass;

	public String getPinTimeOut() {
		return pinTimeOut;
	}

	public void setPinTimeOut(String pinTimeOut) {
		this.pinTimeOut = pinTimeOut;
	}

	public String getApplicationTimeOut() {
		return applicationTimeOut;
	}

	public void setApplicationTimeOut(String applicationTimeOut) {
		this.applicationTimeOut = applicationTimeOut;
	}

	public boolean isPinByPass() {
		return pinByPass;
	}

	public void setPinByPass(boolean pinByPass) {
		this.pinByPass = pinByPass;
	}
}

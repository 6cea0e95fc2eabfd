/*
 * Unchecked, so callers need not declare it; only the error code and recovery action stay readable
 * through getters.
 */
package com.torbetix.wpk.hal.device.driver.exception;

/**
 * Raised when the driver cannot configure, reset or upgrade the PED.
 */
public class WpkDeviceDriverException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String recoveryAction;

	public WpkDeviceDriverException(String errorCode, String errorMessage, String detail, String location,
			String recoveryAction) {
		// The message reads code, message, location in brackets, then detail: E1, Fail, d, L gives
		// "E1 Fail [L] d".
		super(errorCode + " " + errorMessage + " [" + location + "] " + detail);
		this.errorCode = errorCode;
		this.recoveryAction = recoveryAction;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getRecoveryAction() {
		return recoveryAction;
	}
}

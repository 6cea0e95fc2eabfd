/*
 * An unchecked exception that keeps the error code and recovery action as fields, while message,
 * detail and location survive only inside the message text.
 */
package com.torbetix.wpk.hal.device.wrapper.exception;

/**
 * Raised when the wrapper cannot load a file (HTML, logo, language, CSS) to the PED.
 */
public class WpkDeviceWrapperException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String recoveryAction;

	public WpkDeviceWrapperException(String errorCode, String errorMessage, String detail, String location,
			String recoveryAction) {
		// Passes a null cause, so getCause() returns null.
		this(errorCode, errorMessage, detail, location, recoveryAction, null);
	}

	public WpkDeviceWrapperException(String errorCode, String errorMessage, String detail, String location,
			String recoveryAction, Throwable cause) {
		// Code "E1", message "Bad", detail "x" and location "/a" give "E1 Bad [/a] x"; a null part
		// prints as "null".
		super(errorCode + " " + errorMessage + " [" + location + "] " + detail, cause);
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

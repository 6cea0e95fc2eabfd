/*
 * Unchecked exception; only errorCode and recoveryAction are kept as fields, while the message,
 * location and detail live only in the composed message text.
 */
package com.torbetix.wpk.physical.comm.exception;

/**
 * Raised when the transport to the PED cannot be opened or used.
 */
public class WpkPhysicalCommException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final String recoveryAction;

	public WpkPhysicalCommException(String errorCode, String errorMessage, String detail, String location,
			String recoveryAction, Throwable cause) {
		// For example, errorCode "E1", errorMessage "Timeout", detail "port 5" and location "open"
		// give "E1 Timeout [open] port 5"; a null part shows as "null".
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

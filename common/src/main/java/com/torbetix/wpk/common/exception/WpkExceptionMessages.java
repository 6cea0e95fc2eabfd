/*
 * A fixed catalogue of kernel error descriptions. Each constant holds an error code, a message and
 * a recovery action, read through three getters. Codes group by their first digit: WPK-1xxx for
 * reaching the device, WPK-2xxx for configuring, resetting or upgrading it, and WPK-3xxx for
 * files, logos and language files.
 */
package com.torbetix.wpk.common.exception;

/**
 * Error code, message and recovery action carried by the kernel's exceptions.
 */
public enum WpkExceptionMessages {

	/**
	 * Each constant passes the code, message and recovery text in that order. Swapping the last
	 * two would show the recovery text as the message.
	 */
	TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE("WPK-1001", "Unable to connect to the device",
			"Check the cable or network and the connection settings, then connect again"),
	TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE("WPK-1002", "Communication with the device failed",
			"Check the connection to the device and retry"),
	WPK_EXCEPTION_PED_CONFIGURATION("WPK-2001", "Unable to configure the device",
			"Check the configuration data and load it again"),
	WPK_EXCEPTION_UNABLE_HARD_RESET_DEVICE("WPK-2002", "Unable to hard reset the device",
			"Restart the device and retry"),
	/**
	 * The limit of 32 exists only in this text; nothing in this enum enforces it.
	 */
	WPK_EXCEPTION_CAPK_LIMIT_EXCEEDED("WPK-2003", "Too many CA public keys for the device",
			"Load at most 32 CA public keys"),
	WPK_EXCEPTION_FIRMWARE_UPGRADE_PACKAGE_INVALID("WPK-2004", "The firmware upgrade package is invalid",
			"Check that the package holds every file its meta file names"),
	WPK_EXCEPTION_FIRMWARE_UPGRADE_DEVICE_IS_CHANGED("WPK-2005", "The device is not the one the upgrade package is for",
			"Use the upgrade package made for this device's serial number"),
	WPK_EXCEPTION_FILE_NOT_FOUND("WPK-3001", "The file was not found", "Check the file path"),
	WPK_EXCEPTION_FILE_NOT_LOADED("WPK-3002", "The file could not be loaded to the device",
			"Check the file and the connection, then load it again"),
	WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED("WPK-3003", "The logo file could not be loaded",
			"Use a PNG image and load it again"),
	WPK_EXCEPTION_MULTI_LANGUAGE_CODE_NOT_VALID("WPK-3004", "The language code is not valid",
			"Use a three-letter language code"),
	WPK_EXCEPTION_MULTI_LANGUAGE_FILE_NOT_FOUND("WPK-3005", "A language file was not found",
			"Check the paths of the language files"),
	WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED("WPK-3006", "A language file could not be loaded",
			"Check the language files and the connection, then load them again");

	/**
	 * These fields are final and set once, so each constant's texts stay fixed for the life of the
	 * JVM.
	 */
	private final String errorCode;
	private final String errorMessage;
	private final String errorRecoveryAction;

	/**
	 * Enum constructors are implicitly private, so the listed constants are the only instances.
	 */
	WpkExceptionMessages(String errorCode, String errorMessage, String errorRecoveryAction) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorRecoveryAction = errorRecoveryAction;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorRecoveryAction() {
		return errorRecoveryAction;
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

/**
 * The tags the PED returns for terminal risk management, before the first GenAC: the card and
 * application data the host checks (PAN, expiry, service code, application, cash back indicator)
 * and the transaction's amount data, one hex tag name per line.
 */
public class VerifoneTrmDol {
	private static final String RECORD_SEPRATOR = "\n";

	private static final String[] TAGS = { TerminalCommandConstants.APPLICATION_PRIMARY_ACCOUNT_NUMBER,
			TerminalCommandConstants.PAN_SEQUENCE_NUMBER, TerminalCommandConstants.APPLICATION_EXPIRATION_DATE,
			TerminalCommandConstants.APPLICATION_EFFECTEIVE_DATA, TerminalCommandConstants.ISSUER_COUNTRY_CODE,
			TerminalCommandConstants.SERVICE_CODE, TerminalCommandConstants.TRACK2_EQUIVALENT_DATA,
			TerminalCommandConstants.APPLICATION_LABEL, TerminalCommandConstants.APPLICATION_PREFFERED_NAME,
			TerminalCommandConstants.ISSUER_CODE_TABLE_INDEX, TerminalCommandConstants.APPLICATION_IDENTIFIER_E6,
			TerminalCommandConstants.DEDICATED_FILE_NAME, TerminalCommandConstants.APPLICATION_USEGE_CONTROL,
			TerminalCommandConstants.APPLICATION_VERSION_NUMBER_ICC,
			TerminalCommandConstants.APPLICATION_INTERCHANGE_PROFILE, TerminalCommandConstants.CASH_BACK_INDICATOR,
			TerminalCommandConstants.AMEX_CARD_INTERFACE_CAPABILITIES,
			TerminalCommandConstants.TRANSACTION_CURRENCY_CODE, TerminalCommandConstants.TERMINAL_FLOOR_LIMIT,
			TerminalCommandConstants.TREMINAL_VERIFICATION_RESULTS, TerminalCommandConstants.POS_ENTRY_MODE };

	/**
	 * Every tag is followed by the separator, so the output ends with "\n".
	 */
	private StringBuilder prepareTemplateData() {
		return new StringBuilder(String.join(RECORD_SEPRATOR, TAGS)).append(RECORD_SEPRATOR);
	}

	public StringBuilder getConfigurationData() {
		return prepareTemplateData();
	}
}

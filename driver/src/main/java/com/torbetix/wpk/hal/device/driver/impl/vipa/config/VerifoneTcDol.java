package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

/**
 * The tags the PED returns with a TC (Transaction Certificate, the card's offline approval), one
 * hex tag name per line, as in the ARQC and AAC lists.
 */
public class VerifoneTcDol {
	private static final String RECORD_SEPRATOR = "\n";

	private static final String[] TAGS = { TerminalCommandConstants.AUTHORISATION_RESPONSE_CODE,
			TerminalCommandConstants.TREMINAL_VERIFICATION_RESULTS,
			TerminalCommandConstants.TRANSACTION_STATUS_INFORMATION, TerminalCommandConstants.TRANSACTION_TYPE,
			TerminalCommandConstants.ISSUER_ACTION_CODE_DEFAULT, TerminalCommandConstants.ISSUER_ACTION_CODE_DENIAL,
			TerminalCommandConstants.ISSUER_ACTION_CODE_ONLINE, TerminalCommandConstants.ISSUER_APPLICATION_DATA,
			TerminalCommandConstants.APPLICATION_CRYPTOGRAM, TerminalCommandConstants.CRYPTOGRAM_INFORMATION_DATA,
			TerminalCommandConstants.TERMINAL_CAPABILITIES,
			TerminalCommandConstants.CARDHOLDER_VERIFICATION_METHOD_RESULTS, TerminalCommandConstants.TERMINAL_TYPE,
			TerminalCommandConstants.APPLICATION_TRANSACTION_COUNTER, TerminalCommandConstants.UNPREDICTABLE_NUMBER,
			TerminalCommandConstants.TERMINAL_FLOOR_LIMIT, TerminalCommandConstants.POS_ENTRY_MODE,
			TerminalCommandConstants.DFDF28, TerminalCommandConstants.DFDF29, TerminalCommandConstants.DFDF2A,
			TerminalCommandConstants.PIN_RESULT_DFA20A };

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

package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.physical.comm.PedConnection;

/**
 * The tags the PED returns with the card data of a transaction, one hex tag name per line. Which
 * card-data tags are asked for depends on the PED: with SRED (secure reading and exchange of
 * data) on, the PED gives the card data only inside its encrypted templates FF7F and FF7E, so those
 * are listed; with SRED off, the clear PAN, expiry and track 2 tags are listed instead. The SRED
 * state is asked of the PED when the list is built.
 */
public class VerifoneCtDol {
	private static final String RECORD_SEPRATOR = "\n";

	private static final String[] TAGS = { TerminalCommandConstants.APPLICATION_IDENTIFIER_E6,
			TerminalCommandConstants.APPLICATION_LABEL, TerminalCommandConstants.PAN_SEQUENCE_NUMBER,
			TerminalCommandConstants.TRANSACTION_CURRENCY_CODE, TerminalCommandConstants.TRANSACTION_TYPE,
			TerminalCommandConstants.TREMINAL_VERIFICATION_RESULTS,
			TerminalCommandConstants.CARDHOLDER_VERIFICATION_METHOD_RESULTS,
			TerminalCommandConstants.CRYPTOGRAM_INFORMATION_DATA, TerminalCommandConstants.POS_ENTRY_MODE,
			TerminalCommandConstants.PIN_RESULT_DFA20A };

	private static final String[] CLEAR_CARD_DATA_TAGS = {
			TerminalCommandConstants.APPLICATION_PRIMARY_ACCOUNT_NUMBER,
			TerminalCommandConstants.APPLICATION_EXPIRATION_DATE, TerminalCommandConstants.TRACK2_EQUIVALENT_DATA };

	private static final String[] ENCRYPTED_CARD_DATA_TAGS = { TerminalCommandConstants.P2P_TEMPLATE_TAGS,
			TerminalCommandConstants.PAN_TEMPLATE_TAGS };

	private final PedConnection pedConnection;

	public VerifoneCtDol(PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * Every tag is followed by the separator, so the output ends with "\n".
	 */
	private StringBuilder prepareTemplateData() {
		boolean sredEnabled = new VipaCommands(pedConnection).isSredEnable();
		return new StringBuilder(String.join(RECORD_SEPRATOR, TAGS)).append(RECORD_SEPRATOR)
				.append(String.join(RECORD_SEPRATOR, sredEnabled ? ENCRYPTED_CARD_DATA_TAGS : CLEAR_CARD_DATA_TAGS))
				.append(RECORD_SEPRATOR);
	}

	public StringBuilder getConfigurationData() {
		return prepareTemplateData();
	}
}

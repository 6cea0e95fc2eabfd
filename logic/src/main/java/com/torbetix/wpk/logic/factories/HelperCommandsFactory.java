package com.torbetix.wpk.logic.factories;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.logic.helpercmd.impl.HelperCommandsImpl;
import com.torbetix.wpk.physical.comm.PedConnection;

/**
 * Gives the helper commands (connection, display, keypad, printer, DCC, files) on the
 * integration's connection. The implementation type is handed out, as ProcessDcc takes it.
 */
public class HelperCommandsFactory implements PaymentKernelIntegrationFactory {

	private final HelperCommandsImpl helperCommands;

	public HelperCommandsFactory(PedConnection pedConnection, TerminalInfo terminalInfo) {
		helperCommands = new HelperCommandsImpl(pedConnection, terminalInfo);
	}

	public HelperCommandsImpl getHelperCommands() {
		return helperCommands;
	}
}

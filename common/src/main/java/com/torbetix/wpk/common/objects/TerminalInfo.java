package com.torbetix.wpk.common.objects;

/** The terminal the kernel runs for, and the texts it shows on the PED. */
public class TerminalInfo {

	private final String terminalId;
	private final String instanceId;
	private final MessageBundle messageBundle;

	/**
	 * @param messageBundleName properties file or class-path resource with text overrides; "" for
	 *            none (see {@link MessageBundle})
	 */
	public TerminalInfo(String terminalId, String instanceId, String messageBundleName) {
		this.terminalId = terminalId;
		this.instanceId = instanceId;
		this.messageBundle = new MessageBundle(messageBundleName);
	}

	public String getTerminalId() {
		return terminalId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public MessageBundle getMessageBundle() {
		return messageBundle;
	}
}

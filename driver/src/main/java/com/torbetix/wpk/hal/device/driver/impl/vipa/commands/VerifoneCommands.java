package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;

/**
 * Complete reader-control frames (01 00 LEN, the command, the LRC) with the wait for their reply.
 * The PED answers each with 90 00.
 * <p>
 * Contact readers: D0 60 P1 P2, the card status command. P1 names the readers, one bit each: 01
 * mag stripe, 02 chip, 04 keyboard. P2 says what to do with them: 00 turn them on, 02 turn them
 * off (01, which VipaCommands.enableReaderAndGetCardStatus sends, turns them on and reports the
 * card status).
 * <p>
 * Contactless reader: C0 01 01 00 turns the antenna on; C0 C0 00 00 cancels contactless reading
 * and turns it off. A contactless start still waiting for a card is then answered 9F41, which is
 * why the host reads once more after this frame.
 */
public enum VerifoneCommands {

	ENABLE_CONTACTLESS_READER(0xC0, 0x01, 0x01, 0x00),
	ENABLE_MAGSTRIPE_READER(0xD0, 0x60, 0x01, 0x00),
	DISABLE_CONTACTLESS_READER(0xC0, 0xC0, 0x00, 0x00),
	DISABLE_ICC_READER(0xD0, 0x60, 0x02, 0x02),
	DISABLE_MAGSTRIPE_READER(0xD0, 0x60, 0x01, 0x02),
	DISABLE_MAGSTRIPE_READER_WITH_KEYBOARD(0xD0, 0x60, 0x05, 0x02),
	DISABLE_BOTH_ICC_MAG_STRIPE(0xD0, 0x60, 0x03, 0x02);

	/** Wait for the reply, in milliseconds. */
	private static final long TIMEOUT = 5000L;

	private final byte[] command;

	VerifoneCommands(int cla, int ins, int p1, int p2) {
		this.command = CommandPreparationUtility.prepareCmdWithLrc(
				new byte[] { 0x01, 0x00, 0x04, (byte) cla, (byte) ins, (byte) p1, (byte) p2 });
	}

	/** The frame, LRC included; a copy, so callers cannot change it. */
	public byte[] getCommand() {
		return command.clone();
	}

	public long getTimeout() {
		return TIMEOUT;
	}
}

package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a menu on the PED and returns the option the cardholder picks. Command D2 03 00 00 Lc
 * data: DFA213 the title, then one DFA212 per option, its text, in the order listed (an option
 * with no text is sent as DFA212 00). Lc is one byte, or 00 and two bytes when the data is longer
 * than 255 bytes. A command too long for one frame goes as a chain: frames 01 01 LEN part LRC,
 * the last 01 00 LEN part LRC, at most 250 bytes each; the PED answers the last frame only, with
 * DFA202 the number of the option picked (1 for the first) as ASCII and 90 00, or an error status
 * word (9F43 cancel key, 9F41 cancelled or timed out). The menu is listed plainly: MenuStyle
 * names no style to send.
 */
public class DisplayMenuCommand {

	/** Bytes of the command carried by one frame. */
	private static final int FRAME_DATA = 250;

	private final VipaCommands vipaCommands;

	public DisplayMenuCommand(final PedConnection pedConnection) {
		this.vipaCommands = new VipaCommands(pedConnection);
	}

	/**
	 * Shows the menu and waits for the choice.
	 *
	 * @param timeout
	 *            milliseconds to wait for the choice; 0 or less waits 60000
	 * @return the number of the option picked, or the error status that ended the menu
	 */
	public DisplayMenuDriverResult displayMenuCommand(final String title, final MenuStyle style, final long timeout,
			final DisplayMenuDriverParam... menuOptions) {
		StringBuilder data = new StringBuilder();
		CommandPreparationUtility.addTagLengthAndValue("DFA213", Hex.stringToHex(title), data);
		for (DisplayMenuDriverParam option : menuOptions) {
			String text = Hex.stringToHex(option.getMenuText());
			if (text.isEmpty()) {
				data.append("DFA21200");
			} else {
				CommandPreparationUtility.addTagLengthAndValue("DFA212", text, data);
			}
		}
		return vipaCommands.displayMenu(toFrames("D2030000", data), new DisplayMenuDriverResult(), timeout);
	}

	/**
	 * Puts Lc (one byte, or 00 and two bytes above 255) between the header and the data, and cuts
	 * the command into frames; every frame but the last is marked chained.
	 */
	static List<byte[]> toFrames(final String header, final CharSequence data) {
		int length = data.length() / 2;
		String lc = length > 255 ? "00" + Hex.intToString(length) : Hex.byteToString(length);
		byte[] command = Hex.fromString(header + lc + data);
		List<byte[]> frames = new ArrayList<>();
		for (int from = 0; from < command.length; from += FRAME_DATA) {
			int to = Math.min(command.length, from + FRAME_DATA);
			byte[] prologue = { 0x01, (byte) (to < command.length ? 0x01 : 0x00), (byte) (to - from) };
			frames.add(CommandPreparationUtility.prepareCmdWithLrc(
					CommandPreparationUtility.appendByteArray(prologue, Arrays.copyOfRange(command, from, to))));
		}
		return frames;
	}
}

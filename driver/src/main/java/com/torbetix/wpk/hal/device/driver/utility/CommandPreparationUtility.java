/*
 * Static helpers that build device commands as hex strings. They encode tag-length-value entries
 * with BER length forms, prepend header fields, prologue bytes and a length byte, append an LRC
 * byte, and convert currency symbols to fixed byte sequences. Most helpers insert at position 0,
 * so whatever is prepended last ends up at the front.
 */
package com.torbetix.wpk.hal.device.driver.utility;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommandPreparationUtility {

	private static final Logger LOGGER = LoggerFactory.getLogger(CommandPreparationUtility.class);

	private CommandPreparationUtility() {

	}

	public static void appendPrologue(final StringBuilder body) {
		if (body != null && body.length() > 0) {
			try {
				// The two inserts at position 0 give "01" then "00" before the body. An empty or
				// null body stays untouched.
				body.insert(0, "00");
				body.insert(0, "01");
			} catch (Exception exception) {
				LOGGER.error("ERROR_MSG", exception, () -> "Some error in command preparation appendPrologue()");
			}
		}
	}

	public static void appendPrologueChained(final StringBuilder body) {
		if (body != null && body.length() > 0) {
			try {
				// Same as appendPrologue, but the result starts with "0101".
				body.insert(0, "01");
				body.insert(0, "01");
			} catch (Exception exception) {
				LOGGER.error("ERROR_MSG", exception, () -> "Some error in command preparation appendPrologue()");
			}
		}
	}

	public static void computeDataLength(final StringBuilder message) {
		if (message != null && message.length() > 0) {
			// The prefix is the byte count, which is half the hex length. For example, "010012AB"
			// has 8 characters, so 4 bytes are written in front.
			message.insert(0, Hex.byteToString(message.length() / 2));
		}
	}

	public static String addTagLength(final String tag, final String value) {
		StringBuilder message = new StringBuilder();
		if (value != null && value.length() > 0) {
			message.append(tag);
			// Lengths above 255 bytes use 82 plus the two-byte form from Hex.intToString. Lengths
			// from 128 to 255 use 81 plus one byte, so a 200-byte value gets 81C8. Shorter values
			// get one byte, so 5 bytes gives 05. A null or empty value yields "" with no tag.
			if ((value.length() / 2) > 255) {
				message.append("82");
				message.append(Hex.intToString(value.length() / 2));
			} else if ((value.length() / 2) > 127) {
				message.append("81");
				message.append(Hex.byteToString(value.length() / 2));
			} else {
				message.append(Hex.byteToString(value.length() / 2));
			}
			message.append(value);
		}
		return message.toString();
	}

	/**
	 * Encodes the same way as addTagLength but appends to message. A null or empty value adds
	 * nothing, not even the tag.
	 */
	public static void addTagLengthAndValue(final String tag, final String value, StringBuilder message) {
		if (value != null && value.length() > 0) {
			message.append(tag);
			if ((value.length() / 2) > 255) {
				message.append("82");
				message.append(Hex.intToString(value.length() / 2));
			} else if ((value.length() / 2) > 127) {
				message.append("81");
				message.append(Hex.byteToString(value.length() / 2));
			} else {
				message.append(Hex.byteToString(value.length() / 2));
			}
			message.append(value);
		}
	}

	public static String getCurrentDate() {
		// Uses the default time zone and locale. A new formatter is made on each call, so no
		// SimpleDateFormat instance is shared between threads.
		final DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String getCurrentTime() {
		final Date date = new Date();
		final SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		// HH gives a 24-hour clock, so 2:05:09 pm becomes "140509".
		sdf.applyPattern("HHmmss");
		return sdf.format(date);
	}

	/**
	 * The result is template, then the separator if it is non-null, then the existing message.
	 */
	public static void addTemplate(final StringBuilder message, final String template, final String seperator) {
		if (seperator != null) {
			message.insert(0, seperator);
		}
		message.insert(0, template);
	}

	public static byte[] prepareCmdWithLrc(byte[] cmd) {
		// Returns a new array one byte longer than cmd, with the byte from Hex.calculateLrc(cmd)
		// at the end.
		final byte lrcByte = Hex.calculateLrc(cmd);
		byte[] lrcBytea = { lrcByte };
		return appendByteArray(cmd, lrcBytea);
	}

	public static byte[] appendByteArray(byte[] source1, byte[] source2) {
		// Both inputs are copied into a fresh array and neither is modified. A null input throws
		// NullPointerException.
		byte[] returnArray = new byte[source1.length + source2.length];
		System.arraycopy(source1, 0, returnArray, 0, source1.length);
		System.arraycopy(source2, 0, returnArray, source1.length, source2.length);
		return returnArray;
	}

	/**
	 * Inserted in reverse, giving cla, ins, p1, p2, then the existing content.
	 */
	public static void addAdditionalFields(final StringBuilder command, final String cla, final String ins,
			final String p1, final String p2) {
		command.insert(0, p2);
		command.insert(0, p1);
		command.insert(0, ins);
		command.insert(0, cla);
	}

	public static String handleCurrencySymbol(final String value) {
		String message = value;
		// Symbols are swapped for ASCII placeholders before hex conversion. Afterwards the
		// placeholders' hex is replaced with fixed bytes, such as E282AC, the UTF-8 encoding of
		// the euro sign. This way the symbols do not depend on how Hex.stringToHex encodes them.
		message = message.replaceAll("£", "|POUND|");
		message = message.replaceAll("¥", "|YEN|");
		message = message.replaceAll("\u20AC", "|EURO|");
		return Hex.stringToHex(message).toUpperCase()
				.replaceAll(Hex.stringToHex("|POUND|").toUpperCase(), "C2" + Hex.stringToHex("£"))
				.replaceAll(Hex.stringToHex("|YEN|").toUpperCase(), "C2" + Hex.stringToHex("¥"))
				.replaceAll(Hex.stringToHex("|EURO|").toUpperCase(), "E282AC");
	}

}

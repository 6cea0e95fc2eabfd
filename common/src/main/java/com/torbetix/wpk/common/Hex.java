package com.torbetix.wpk.common;

import java.nio.charset.StandardCharsets;

/**
 * Hexadecimal text and byte helpers for the VIPA frames. Hex text is written in upper case.
 */
public final class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private Hex() {
	}

	/** Upper-case hex of the bytes; null gives null. */
	public static String toString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder text = new StringBuilder(data.length * 2);
		for (byte b : data) {
			text.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return text.toString();
	}

	/** Bytes of hex text in either case; an odd length is read as if led by "0". */
	public static byte[] fromString(String hex) {
		String text = (hex.length() % 2 == 0) ? hex : "0" + hex;
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/** Two hex digits per character, from its ISO-8859-1 byte; null gives "". */
	public static String stringToHex(String text) {
		return text == null ? "" : toString(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Text of ISO-8859-1 bytes given as hex. */
	public static String hexToString(String hex) {
		return new String(fromString(hex), StandardCharsets.ISO_8859_1);
	}

	/** Value of hex text; null or empty gives 0. */
	public static int hexToDecimal(String hex) {
		return isValueCorrect(hex) ? Integer.parseInt(hex.trim(), 16) : 0;
	}

	/** The low byte as two hex digits. */
	public static String byteToString(int value) {
		return toString(new byte[] { (byte) value });
	}

	/** The low two bytes as four hex digits. */
	public static String intToString(int value) {
		return toString(new byte[] { (byte) (value >> 8), (byte) value });
	}

	/** The byte as eight binary digits. */
	public static String byteToBinary(byte value) {
		return String.format("%8s", Integer.toBinaryString(value & 0xFF)).replace(' ', '0');
	}

	/** Longitudinal redundancy check: the XOR of every byte. */
	public static byte calculateLrc(byte[] data) {
		byte lrc = 0;
		for (byte b : data) {
			lrc ^= b;
		}
		return lrc;
	}

	/** A new array holding first then second. */
	public static byte[] append(byte[] first, byte[] second) {
		byte[] joined = new byte[first.length + second.length];
		System.arraycopy(first, 0, joined, 0, first.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}

	/** True when the text is neither null nor empty. */
	public static boolean isValueCorrect(String value) {
		return value != null && !value.isEmpty();
	}
}

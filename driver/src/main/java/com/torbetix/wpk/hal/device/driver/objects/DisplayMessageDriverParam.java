package com.torbetix.wpk.hal.device.driver.objects;

/**
 * A message shown on the PED, preceded by numberOfLines line feeds and centred if asked. The hex
 * form of the text is set when the display command is built.
 */
public class DisplayMessageDriverParam {

	private final String message;
	private final int numberOfLines;
	private final boolean centerLine;
	private String hexMessage;

	public DisplayMessageDriverParam(String message, int numberOfLines, boolean centerLine) {
		this.message = message;
		this.numberOfLines = numberOfLines;
		this.centerLine = centerLine;
	}

	public String getMessage() {
		return message;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	public boolean isCenterLine() {
		return centerLine;
	}

	public String getHexMessage() {
		return hexMessage;
	}

	public void setHexMessage(String hexMessage) {
		this.hexMessage = hexMessage;
	}
}

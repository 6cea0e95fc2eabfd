package com.torbetix.wpk.logic.helpercmd.objects;

/** A message shown on the PED, preceded by numberOfLines line feeds and centred if asked. */
public class DisplayMessageParam {

	private final String message;
	private final int numberOfLines;
	private final boolean centerLine;

	public DisplayMessageParam(String message, int numberOfLines, boolean centerLine) {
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
}

package com.torbetix.wpk.logic.helpercmd.objects;

/**
 * A keypad entry on the PED: the prompt (text, or the index of a message of the PED's language
 * file when above 0), the text shown at first and the allowed lengths.
 */
public class KeyedInputParam {

	private String inputMessage;
	private int languageFileMessageIndex;
	private String defaultInputData;
	private int minimumInputLength;
	private int maximumInputLength;
	private int digitsAfterDecimal;

	public String getInputMessage() {
		return inputMessage;
	}

	public void setInputMessage(String inputMessage) {
		this.inputMessage = inputMessage;
	}

	public int getLanguageFileMessageIndex() {
		return languageFileMessageIndex;
	}

	public void setLanguageFileMessageIndex(int languageFileMessageIndex) {
		this.languageFileMessageIndex = languageFileMessageIndex;
	}

	public String getDefaultInputData() {
		return defaultInputData;
	}

	public void setDefaultInputData(String defaultInputData) {
		this.defaultInputData = defaultInputData;
	}

	public int getMinimumInputLength() {
		return minimumInputLength;
	}

	public void setMinimumInputLength(int minimumInputLength) {
		this.minimumInputLength = minimumInputLength;
	}

	public int getMaximumInputLength() {
		return maximumInputLength;
	}

	public void setMaximumInputLength(int maximumInputLength) {
		this.maximumInputLength = maximumInputLength;
	}

	public int getDigitsAfterDecimal() {
		return digitsAfterDecimal;
	}

	public void setDigitsAfterDecimal(int digitsAfterDecimal) {
		this.digitsAfterDecimal = digitsAfterDecimal;
	}
}

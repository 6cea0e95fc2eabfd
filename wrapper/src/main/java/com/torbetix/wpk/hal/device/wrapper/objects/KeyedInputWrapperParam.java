/*
 * A plain holder for one keyed-entry request. DeviceWrapperMapper copies all six fields unchanged
 * into KeyedInputDriverParam, so no limit is checked in this class.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

/** What to ask for when the cardholder types input on the PED. */
public class KeyedInputWrapperParam {

	/**
	 * The prompt text. The test shows it logged as "ENTRY ENTER CODE" for both numeric and
	 * alphanumeric entry.
	 */
	private String inputMessage;
	/** Index of the prompt in the PED's language file; above 0 it is used instead of inputMessage. */
	private int languageFileMessageIndex;
	private String defaultInputData;
	/**
	 * The int fields default to 0 when not set. The test sets only maximumInputLength, to 6, and
	 * still gets back "1234" and "AB-12".
	 */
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

/*
 * Builds, on each call, a fresh text list of 22 EMV tag identifiers, one per line, in a fixed
 * order, and hands it out through the public getter that wraps the private builder.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

/**
 * This class represent the DE55 data element of ISO8583 for the AAC (Application Authentication Cryptogram) tags
 * 
 */
public class VerifoneAacDol {
	/**
	 * This separator goes between tags, so changing it changes the format of every list this class
	 * returns.
	 */
	private static final String RECORD_SEPRATOR = "\n";

	/**
	 * Each call allocates a new StringBuilder, so a caller may append to or edit the result
	 * without affecting later calls.
	 */
	private StringBuilder prepareTemplateData() {
		StringBuilder templateData = new StringBuilder();
		templateData.append("8A");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("95");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9B");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9C");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0D");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0E");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0F");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F10");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F26");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F27");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F33");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F34");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F35");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F36");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F37");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F1B");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF28");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF29");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF2A");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFA20A");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("8E");
		templateData.append(RECORD_SEPRATOR);
		// The last tag gets no separator after it, so the text ends with "...8E\n9F39" rather than
		// with a newline.
		templateData.append("9F39");
		return templateData;
	}

	/**
	 * This is the only public entry point, and it delegates straight to the private builder.
	 */
	public StringBuilder getConfigurationData() {
		return prepareTemplateData();
	}

}

package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

/**
 * This class represent the DE55 data element of ISO8583 for Tag_ARQC class
 * 
 */
public class VerifoneArqcDol {
	private static final String RECORD_SEPRATOR = "\n";

	/**
	 * Builds the ARQC tag list, one hex tag name per line. Every tag, including the last, is
	 * followed by the separator, so the output ends with "\n".
	 */
	private StringBuilder prepareTemplateData() {
		StringBuilder templateData = new StringBuilder();
		templateData.append("8A"); // 'Authorisation Response Code'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("95"); // 'Terminal Verification Results'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9B"); // 'Transaction Status Information'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9C"); // 'Transaction Type'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0D");// 'Issuer Action Code Default'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0E");// 'Issuer Action Code Denial'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F0F");// 'Issuer Action Code Online'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F10");// 'Issuer Application Data'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F26");// 'Application Cryptogram'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F27");// 'Cryptogram Information Data'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("9F33");// 'Terminal Capabilities'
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
		// Here 9F39 sits between 9F1B and DFDF28, while the AAC list puts it last. Keep the order
		// in step with whatever reads this list.
		templateData.append("9F39"); // 'POS Entry Mode'
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF28");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF29");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFDF2A");
		templateData.append(RECORD_SEPRATOR);
		// These two tags appear only in the ARQC list.
		templateData.append("FF7F");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("FF7E");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("DFA20A");
		templateData.append(RECORD_SEPRATOR);
		templateData.append("8E");
		templateData.append(RECORD_SEPRATOR);
		return templateData;
	}

	public StringBuilder getConfigurationData() {
		return prepareTemplateData();
	}
}

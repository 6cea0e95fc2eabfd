package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.objects.KernelTlv;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the ICC data file (the contact EMV terminal and application data) from the EMV
 * configuration. One line per tag: first the terminal data (kernelTlv), then each application's
 * data (applicationTlv) with its AID in front, AIDs and tags in order:
 *
 * <pre>
 * TAG = VALUE
 * AID.TAG = VALUE
 * 9F1A = 0826
 * A0000000031010.9F1B = 00001388
 * </pre>
 *
 * Tags and values are upper-case hex. Missing maps give no lines.
 */
public class VerifoneIccData {

	private static final String RECORD_SEPRATOR = "\n";

	private final EmvConfigurationDriverParam emvConfiguration;

	public VerifoneIccData(EmvConfigurationDriverParam emvConfiguration) {
		this.emvConfiguration = emvConfiguration;
	}

	public StringBuilder prepareIccData() {
		StringBuilder iccData = new StringBuilder();
		appendTlvLines(iccData, "", emvConfiguration.getKernelTlv());
		appendApplicationLines(iccData, emvConfiguration.getApplicationTlv());
		return iccData;
	}

	/** Appends "AID.TAG = VALUE" lines for each application, in order of AID. */
	static void appendApplicationLines(StringBuilder data, Map<String, Map<String, KernelTlv>> applicationTlv) {
		if (applicationTlv != null) {
			for (Map.Entry<String, Map<String, KernelTlv>> application : new TreeMap<>(applicationTlv).entrySet()) {
				appendTlvLines(data, application.getKey() + TerminalCommandConstants.DOT_SEPARATOR,
						application.getValue());
			}
		}
	}

	/** Appends one "prefix + TAG = VALUE" line per tag, in order of tag. */
	static void appendTlvLines(StringBuilder data, String prefix, Map<String, KernelTlv> tlv) {
		if (tlv != null) {
			for (Map.Entry<String, KernelTlv> entry : new TreeMap<>(tlv).entrySet()) {
				data.append(prefix).append(entry.getKey().toUpperCase())
						.append(TerminalCommandConstants.EQUAL_SEPARATOR)
						.append(Hex.toString(entry.getValue().getValue())).append(RECORD_SEPRATOR);
			}
		}
	}
}

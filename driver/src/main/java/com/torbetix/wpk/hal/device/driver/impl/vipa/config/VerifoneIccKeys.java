package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.objects.CapKey;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the ICC keys file (the CA public keys for contact EMV) from the EMV configuration's CAPKs,
 * every RID included. One line per key, in order of RID and index:
 *
 * <pre>
 * RID.INDEX = MODULUS EXPONENT CHECKSUM
 * A000000003.09 = 9D91...A1 03 1FF80A...
 * </pre>
 *
 * The map key is read as RID (first 10 hex digits) and index (last 2), as VerifoneCapk reads it.
 * Modulus and checksum are upper-case hex; the exponent is upper-case hex of its bytes (3 gives
 * "03", 65537 gives "010001"). No keys give an empty file.
 */
public class VerifoneIccKeys {

	private static final String RECORD_SEPRATOR = "\n";

	private final EmvConfigurationDriverParam emvConfiguration;

	public VerifoneIccKeys(EmvConfigurationDriverParam emvConfiguration) {
		this.emvConfiguration = emvConfiguration;
	}

	public StringBuilder prepareIccKeysData() {
		StringBuilder iccKeysData = new StringBuilder();
		Map<String, CapKey> capKeys = emvConfiguration.getCapKey();
		if (capKeys == null) {
			return iccKeysData;
		}
		for (Map.Entry<String, CapKey> entry : new TreeMap<>(capKeys).entrySet()) {
			String key = entry.getKey();
			CapKey capKey = entry.getValue();
			iccKeysData.append(key, 0, 10).append(TerminalCommandConstants.DOT_SEPARATOR)
					.append(key.substring(key.length() - 2)).append(TerminalCommandConstants.EQUAL_SEPARATOR)
					.append(Hex.toString(capKey.getModulus())).append(TerminalCommandConstants.SPACE_SEPARATOR)
					.append(Hex.toString(Hex.fromString(Integer.toHexString(capKey.getExponent()))))
					.append(TerminalCommandConstants.SPACE_SEPARATOR).append(Hex.toString(capKey.getChecksum()))
					.append(RECORD_SEPRATOR);
		}
		return iccKeysData;
	}
}

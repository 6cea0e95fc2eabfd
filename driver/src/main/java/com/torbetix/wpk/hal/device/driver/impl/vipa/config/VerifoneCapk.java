/*
 * Turns the CA public keys held in the EMV configuration into file-name and file-content pairs.
 * getRidKeys filters the configuration's key map down to three RIDs and yields names of the form
 * RID.index. prepareCapkData maps each name back to its key and joins length-prefixed hex fields
 * into one string. Both methods read the configuration given to the constructor on every call.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.objects.CapKey;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VerifoneCapk {
	private static final Logger LOGGER = LoggerFactory.getLogger(VerifoneCapk.class);
	/**
	 * The reference stored by the constructor; both methods call getCapKey on it, so it must be
	 * non-null before either is used.
	 */
	EmvConfigurationDriverParam emvConfiguration = null;

	public static final String MASTER_CARD_KEY = "A000000004";
	public static final String VISA_CARD_KEY = "A000000003";
	public static final String AMEX_CARD_KEY = "A000000025";

	public VerifoneCapk(EmvConfigurationDriverParam emvConfig) {
		this.emvConfiguration = emvConfig;

	}

	public List<String> getRidKeys() {
		List<String> capkKeyList = new ArrayList<String>();
		Map<String, CapKey> capkMap = emvConfiguration.getCapKey();
		for (String capKey : capkMap.keySet()) {
			int keyLength = capKey.length();
			// A map key is read as a 10-character RID followed by the key index in its last two
			// characters. For example, "A00000000405" gives index "05" and RID "A000000004". A key
			// shorter than 10 characters makes substring throw.
			String index = capKey.substring(keyLength - 2, keyLength);
			String key = capKey.substring(0, 10);
			// Only the three RIDs held in the constants above are kept; keys for any other RID are
			// skipped.
			if (key.equals(MASTER_CARD_KEY) || key.equals(VISA_CARD_KEY) || key.equals(AMEX_CARD_KEY)) {
				capkKeyList.add(key + "." + index);
			}
		}
		return capkKeyList;
	}

	/**
	 * Returns a map from file name to content. An exception anywhere in the loop is logged, and
	 * the entries built before it are still returned.
	 */
	public HashMap<String, String> prepareCapkData() {
		HashMap<String, String> capkFileNameAndData = new HashMap<String, String>();
		try {
			List<String> capkFileList = getRidKeys();
			Map<String, CapKey> capkMap = emvConfiguration.getCapKey();
			for (String eachRid : capkFileList) {
				String fileName = eachRid;
				// Removing the dot restores the map key, turning "A000000004.05" back into
				// "A00000000405". The lookup finds the key only when the original key was exactly
				// the RID followed by the index.
				String rid = eachRid.replace(".", "");
				CapKey capKey = capkMap.get(rid);
				String modulusLength = String.valueOf(capKey.getModulusLength());
				// Pads the decimal modulus length to three digits only when it has two digits, so
				// 96 becomes "096" while 128 stays "128".
				if (modulusLength != null && modulusLength.length() < 3) {
					modulusLength = "0" + modulusLength;
				}
				
				// The exponent is written as hex of its bytes and its length counts those bytes:
				// exponent 3 gives "01" "03", and 65537 gives "03" "010001".
				String exponent = Hex.toString(Hex.fromString(Integer.toHexString(capKey.getExponent())));
				String exponentLength = "";
				if (exponent != null) {
					exponentLength = "0" + exponent.length() / 2;
				}
				if (exponent != null && exponent.length() < 2) {
					exponent = "0" + exponent;
				}
				String checksum = Hex.toString(capKey.getChecksum());
				String modulus = Hex.toString(capKey.getModulus());
				Optional<String> optionalEachRid = Optional.ofNullable(rid);
				Optional<String> optionalRid = Optional.ofNullable(rid);
				Optional<String> optionalModulus = Optional.ofNullable(modulus);
				Optional<String> optionalModulusLength = Optional.ofNullable(modulusLength);
				Optional<String> optionalExponent = Optional.ofNullable(exponent);
				Optional<String> optionalExponentLength = Optional.ofNullable(exponentLength);
				Optional<String> optionalChecksum = Optional.ofNullable(checksum);
				
				// If any field is null, the entry is left out of the result instead of being
				// written with a gap.
				if (optionalEachRid.isPresent() && optionalRid.isPresent() && optionalModulus.isPresent()
						&& optionalModulusLength.isPresent() && optionalExponent.isPresent()
						&& optionalExponentLength.isPresent() && optionalChecksum.isPresent()) {
					
					// The content is the modulus length in decimal, the modulus in hex, the
					// exponent byte count, the exponent in hex and the checksum in hex, each
					// trimmed and joined with no separators.
					String eachRidData = (optionalModulusLength.get().trim() + optionalModulus.get().trim()
							+ optionalExponentLength.get().trim() + optionalExponent.get().trim()
							+ optionalChecksum.get().trim());
					capkFileNameAndData.put(fileName, eachRidData);
				}

			}
		} catch (Exception ex) {
			LOGGER.error("ERROR_MSG",ex);
		}
		return capkFileNameAndData;
	}

}

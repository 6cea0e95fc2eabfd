/*
 * Holds device identity read from a reset response: firmware version, PTID, serial number and a
 * flag for tag DFDB0E. setRequiredValues reads the raw bytes as hex text and also reads tag 9F1C
 * from the parse map, so setParseResponseMap must be called first.
 */
package com.torbetix.wpk.hal.device.driver.objects;

import com.torbetix.wpk.common.Hex;

import java.util.Map;

public class ResetDevice {

	String serialNumber;
	String firmwareVersion = null;
	String verifonePtid = null;
	boolean isSredEnable;

	Map parseResponseMap = null;

	public boolean isSredEnable() {
		return isSredEnable;
	}

	public void setSredEnable(boolean isSredEnable) {
		this.isSredEnable = isSredEnable;
	}

	public ResetDevice softResetCommand() {
		return null;

	}

	public ResetDevice hardResetCommand() {
		return null;

	}

	public void setParseResponseMap(Map parseResponseMap) {
		this.parseResponseMap = parseResponseMap;
	}

	public Map getParseResponseMap() {
		return parseResponseMap;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getVerifonePtid() {
		return verifonePtid;
	}

	public void setVerifonePtid(String verifonePtid) {
		this.verifonePtid = verifonePtid;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setRequiredValues(byte[] response) {

		String firmwareVer = null;
		String verifonePtid = null;
		String serialNumber = null;
		// A null or empty response leaves every field unchanged.
		if (response != null && response.length != 0) {
			final String parseResponse = Hex.toString(response);
			if (parseResponse.contains("0752454C45415345")) {
				int firmwareVersionIndex = parseResponse.indexOf("0752454C45415345");
				if (firmwareVersionIndex != -1) {
					// The value starts after the fixed marker plus six more hex characters (three
					// bytes). Fourteen hex characters, or seven bytes, are then turned into text.
					int valueIndex = firmwareVersionIndex + "0752454C45415345".length() + "82010C".length();
					final String hexData = parseResponse.substring(valueIndex, valueIndex + 14);
					firmwareVer = new String(Hex.fromString(hexData));
					setFirmwareVersion(firmwareVer);
				}
			}
			// The map holds the 9F1C value as hex, which is converted to text before it is stored.
			verifonePtid = (String) getParseResponseMap().get("9F1C");
			if (verifonePtid != null && !verifonePtid.equals("")) {
				verifonePtid = new String(Hex.fromString(verifonePtid));
				setVerifonePtid(verifonePtid);
			}

			if (parseResponse.contains("9F1E")) {
				int serialNumberIndex = parseResponse.indexOf("9F1E");
				if (serialNumberIndex != -1) {
					// Skips the tag and one length byte, then takes eighteen hex characters, or
					// nine bytes, as the serial number text.
					int valueIndex = serialNumberIndex + "9F1E".length() + "01".length();
					serialNumber = parseResponse.substring(valueIndex, valueIndex + 18);
					serialNumber = new String(Hex.fromString(serialNumber));
					setSerialNumber(serialNumber);
				}
			}
			// Any occurrence of DFDB0E in the hex text sets the flag, and nothing here ever clears
			// it.
			if (parseResponse.contains("DFDB0E")) {
				setSredEnable(true);
			}
		}
	}

}

/*
 * Walks a byte buffer of BER-TLV entries and stores each tag and its value as hex strings in the
 * map the caller passes in, which it fills and returns. Tags may be one, two or three bytes long.
 * Lengths may be in short form or in the 0x81 and 0x82 long forms. Templates FF7F and 6F are never
 * stored: only their headers are skipped, so the entries inside them are read as ordinary entries.
 * The two private helpers test bit patterns of the tag bytes, and the map is the only state,
 * shared with the caller.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.Map;
import java.util.Set;

public class EmvTagParser {

	private static final Logger LOGGER = LoggerFactory.getLogger(EmvTagParser.class);

	/**
	 * Tags of card data (account number, track data, keyed PAN and CVV) whose value is not written
	 * to the log.
	 */
	private static final Set<String> CARD_DATA_TAGS = Set.of("5A", "56", "57", "9F6B", "9F1F", "9F20", "5F22",
			"DFDB01", "DFDB02");

	/**
	 * start is the read cursor, and each pass consumes one whole entry, so start must land exactly
	 * on the next tag byte. Example: bytes 9F 02 06 00 00 00 00 10 00 give tag 9F02 with a
	 * six-byte value, and start advances by 9.
	 */
	public Map<String, String> emvTagParser(final byte[] finalresponse, Map<String,String> parseResponseMap) {
		int start = 0;
		byte[] tag = null;
		int length = 0;
		byte[] value = null;
		String tagHex = null;
		while (start < finalresponse.length) {
			try {
				if(isTwoByteTagAvailable(Hex.byteToBinary(finalresponse[start]))){
					if(isThreeByteTagAvailable(Hex.byteToBinary(finalresponse[start+1]))){
						tag = new byte[] { finalresponse[start], finalresponse[start + 1],finalresponse[start + 2]};
						length = Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 3] }));
						// 129 and 130 are the bytes 0x81 and 0x82, so the real length sits in the
						// next one or two bytes and the cursor skips those too. For example, 82 01
						// 0C gives 268, and start moves past six header bytes.
						if(length==130)
						{
							length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 4], finalresponse[start + 5] }));
							start = start+6;
						}else if(length==129)
						{
							length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 4] }));
							start = start+5;
						}else {
							start = start+4;
						}
						value = new byte[length];
						System.arraycopy(finalresponse, start, value, 0, value.length);
						start = start + value.length;
					}else{
						tag = new byte[]{finalresponse[start],finalresponse[start+1]};
						length = Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 2] }));
						// For FF7F only the header is consumed, and continue skips storing, so the
						// next pass reads the first tag inside the template.
						if(Hex.toString(tag).equals("FF7F"))
						{
							if(length==130)
							{
								start=start+5;
							}else if(length==129)
							{
								start=start+4;
							}else {
								start=start+3;
							}
							continue;

						}else{
							if(length==130)
							{
								length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 3], finalresponse[start + 4] }));
								start = start+5;
							}else if(length==129)
							{
								length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 3] }));
								start = start+4;
							}else {
								start = start+3;
							}
							value = new byte[length];
							System.arraycopy(finalresponse, start, value, 0, value.length);
							start = start + value.length;
						}
					}
				}else{
					tag = new byte[]{finalresponse[start]};
					length = Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 1] }));
					// As with FF7F, only the header of 6F is skipped, and its contents are then
					// parsed entry by entry.
					if(Hex.toString(tag).equals("6F")){
						if(length==130)
						{
							start=start+4;
						}else if(length==129)
						{
							start=start+3;
						}else {
							start=start+2;
						}
						continue;
					}else{
						if(length==130)
						{
							length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 2], finalresponse[start + 3] }));
							start = start+4;
						}else if(length==129)
						{
							length= Hex.hexToDecimal(Hex.toString(new byte[] { finalresponse[start + 2] }));
							start = start+3;
						}else {
							start = start+2;
						}
						value = new byte[length];
						System.arraycopy(finalresponse, start, value, 0, value.length);
						start = start + value.length;
					}
				}
				tagHex = Hex.toString(tag);
				// DFAA03 and DFAA02 may repeat: a later value is appended after a semicolon, so
				// values 01 then 02 give "01;02". Any other repeated tag keeps only its last
				// value. An entry already in the passed-in map counts as an earlier one.
				if ((tagHex.equals("DFAA03") || tagHex.equals("DFAA02")) && parseResponseMap.get(tagHex) != null) {
						parseResponseMap.put(tagHex, parseResponseMap.get(tagHex) + ";" + Hex.toString(value));
					}else{
						parseResponseMap.put(tagHex,Hex.toString(value));
					}
				
				// Lambdas capture only effectively final locals, so tag and value are copied here.
				// The suppliers build the log text only when it is needed.
				final byte[] finalTag = tag;
				final byte[] finalValue = value;
				LOGGER.info("TLV_MSG", () -> Hex.toString(finalTag),
						() -> CARD_DATA_TAGS.contains(Hex.toString(finalTag)) ? "****" : Hex.toString(finalValue));
			} catch (Exception exception) {
				LOGGER.error("ERROR_MSG", exception);
				// malformed data: stop instead of retrying the same position forever
				break;
			}

		}
		return parseResponseMap;
	}

	/**
	 * True when the last five characters of the binary string are all '1', meaning the tag
	 * continues into the next byte. A null string or one shorter than 8 characters gives false.
	 */
	private boolean isTwoByteTagAvailable(String binaryValue) {
		boolean isTwoByteCheckFlag = false;
		if (binaryValue != null && binaryValue.length() >= 8) {
			final int binaryLength = binaryValue.length();
			final String result = binaryValue.substring(binaryLength - 5, binaryLength);
			if (result != null && result.equals("11111")) {
				isTwoByteCheckFlag = true;
			}
		}
		return isTwoByteCheckFlag;
	}
	
	/**
	 * True when the first character is '1', meaning the top bit of the second tag byte is set and
	 * a third byte follows. The parser never reads a fourth tag byte.
	 */
	private boolean isThreeByteTagAvailable(String binaryValue) {
		boolean isThirdByteCheckFlag = false;
		if (binaryValue != null && binaryValue.length() >= 8) {
			final char chAtZeroPos = binaryValue.charAt(0);
			if (chAtZeroPos == '1') {
				isThirdByteCheckFlag = true;
			}
		}
		return isThirdByteCheckFlag;
	}
}

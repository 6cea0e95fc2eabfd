package yes.yeseft.server.dccvat;

import java.util.Hashtable;

import jpos.YESEFT;

import yes.api.parameters.response.GetDCCandVATEligibilityResponse;

/**
 * Puts the DCC/VAT server's answer into the terminal's data.
 */
public class DccAndVateResponseParser {

	/** The terminal data key of the VAT refund voucher. */
	public static final String VAT_REFUND_VOUCHER = "vatRefundVoucher";

	/**
	 * With a DCC offer: its currency (dccCurrencyName, dccCurrencyCode), rate (EXCHANGE_RATE) and
	 * serial (dccEligibilitySerial).
	 * @return whether DCC may be offered
	 */
	public boolean parseDccEligibilityResponse(GetDCCandVATEligibilityResponse response, YESEFT yeseft) {
		if (!response.isDccEligible() || response.getCurrencyName() == null) {
			return false;
		}
		Hashtable<String, Object> data = yeseft.terminal.terminalData;
		data.put("dccCurrencyName", response.getCurrencyName());
		data.put("dccCurrencyCode", Integer.valueOf(response.getCurrencyCode()));
		data.put("EXCHANGE_RATE", Double.valueOf(response.getExchangeRate()));
		data.put("dccEligibilitySerial", Integer.valueOf(response.getDccSerial()));
		return true;
	}

	/**
	 * With VAT refund: its serial (vatEligibilitySerial) and voucher.
	 * @return whether the sale qualifies for a VAT refund
	 */
	public boolean parseVatEligibilityResponse(GetDCCandVATEligibilityResponse response, YESEFT yeseft) {
		if (!response.isVatEligible()) {
			return false;
		}
		Hashtable<String, Object> data = yeseft.terminal.terminalData;
		data.put("vatEligibilitySerial", Integer.valueOf(response.getVatSerial()));
		if (response.getVoucher() != null) {
			data.put(VAT_REFUND_VOUCHER, response.getVoucher());
		}
		return true;
	}
}

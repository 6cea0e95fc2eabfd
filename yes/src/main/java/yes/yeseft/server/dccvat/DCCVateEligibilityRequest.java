package yes.yeseft.server.dccvat;

import java.util.Hashtable;

import jpos.YESEFT;

import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.TransactionResponse;

/**
 * The requests to the DCC/VAT server, as XML text.
 */
public class DCCVateEligibilityRequest {

	/**
	 * The eligibility request: the transaction's reference and type, the card read (number and entry
	 * mode), the amount (minor units) and the currency (ISO 4217 numeric).
	 * @return the request, or null when no card was read
	 */
	public String prepareDCCVateEligibilityRequest(YESEFT yeseft, EVTTransactionManager evtmgr) {
		if (yeseft.getCardNumber() == null) {
			return null;
		}
		return "<DCCVATEligibilityRequest>" + element("txnReference", reference(evtmgr))
				+ element("txnType", yeseft.getTransactionType()) + element("cardNumber", yeseft.getCardNumber())
				+ element("entryMode", yeseft.getChipStripeOrKeyed()) + element("amount", yeseft.getAmount())
				+ element("currency", yeseft.getCurrencyCode()) + "</DCCVATEligibilityRequest>";
	}

	/**
	 * The confirmation: the transaction's reference, result and amount (minor units), whether the DCC
	 * offer was accepted, and the DCC and VAT serials the server gave.
	 */
	public String prepareConfirmationRequest(TransactionResponse response, EVTTransactionManager evtmgr) {
		Hashtable<String, Object> data = evtmgr.yeseft.terminal.terminalData;
		return "<DCCVATConfirmationRequest>" + element("txnReference", reference(evtmgr))
				+ element("txnResult", response.getTxnResult())
				+ element("amount", evtmgr.request == null ? 0 : evtmgr.request.getAmount())
				+ element("dccOfferAccepted", Boolean.TRUE.equals(data.get("dccOfferAccepted")))
				+ element("dccSerial", data.containsKey("dccEligibilitySerial") ? data.get("dccEligibilitySerial") : 0)
				+ element("vatSerial", data.containsKey("vatEligibilitySerial") ? data.get("vatEligibilitySerial") : 0)
				+ "</DCCVATConfirmationRequest>";
	}

	private static String reference(EVTTransactionManager evtmgr) {
		return evtmgr.request == null ? null : evtmgr.request.getTxnReference();
	}

	private static String element(String name, Object value) {
		String text = value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}

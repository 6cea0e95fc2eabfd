package yes.yeseft.server.dccvat;

import jpos.YESEFT;

import org.apache.log4j.BasicConfigurator;

import yes.yeseft.server.TransactionRequest;
import yes.yeseft.server.TransactionResponse;

/**
 * Runs the DCC/VAT flow of one sale: reads the card on the terminal, offers DCC and checks VAT
 * eligibility with the DCC/VAT server, then confirms the sale as approved (its authorisation is not
 * part of this flow), which writes the VAT refund voucher when there is one.
 * <p>
 * Arguments: amount in minor units, currency (ISO 4217 numeric, e.g. 0826), optional reference.
 * Settings: yeseft.properties in YESEFT_HOME (dccvat.url, dccvat.namespace, terminal.address).
 */
public final class DCCVATMain {

	private DCCVATMain() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !args[0].matches("\\d+")) {
			System.out.println("Arguments: amount in minor units, currency (ISO 4217 numeric, e.g. 0826), optional reference");
			return;
		}
		BasicConfigurator.configure();
		long amount = Long.parseLong(args[0]);
		YESEFT yeseft = new YESEFT();
		yeseft.getEVTManager().request = new TransactionRequest(TransactionRequest.SALE, amount,
				args.length > 2 ? args[2] : "DCCVAT-" + System.currentTimeMillis());
		yeseft.setAmount(amount);
		yeseft.setCurrencyCode(args[1]);
		DCCVATManager manager = new DCCVATManager(yeseft);
		manager.processDCCAndVATTransaction(true, true);
		System.out.println("DCC offer accepted: " + yeseft.terminal.terminalData.get("dccOfferAccepted") + ", currency "
				+ yeseft.getCurrencyCode() + ", VAT refund: " + yeseft.terminal.terminalData.containsKey("vatEligibilitySerial"));
		manager.getDCCandVATConfirmationResponse(new TransactionResponse(TransactionResponse.APPROVED), false);
		// the confirmation goes out on a daemon thread
		Thread.sleep(2000);
	}
}

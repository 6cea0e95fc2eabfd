/*
 * Runs one card sale against a PED reached over TCP, as a caller of the kernel would. It builds a
 * connection detail, hands it to PaymentKernelIntegration, and takes the helper commands and the
 * payment HalWrapper from that integration's factories, so both act on one PED connection. The
 * helper commands open and close that connection around the payment calls. Each payment step takes
 * the result of the one before it: the card read feeds the first GenAC, whose decision decides
 * whether a second GenAC runs, and the final approval decides the receipt text.
 */
package com.torbetix.wpk.logic.example;

import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.wrapper.HalWrapper;
import com.torbetix.wpk.hal.device.wrapper.objects.PrintReceiptWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.SecondGenAcWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.SecondGenAcWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionEndWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperResult;
import com.torbetix.wpk.logic.factories.HelperCommandsFactory;
import com.torbetix.wpk.logic.factories.PaymentLogicFactory;
import com.torbetix.wpk.logic.helpercmd.HelperCommands;
import com.torbetix.wpk.logic.integration.KernelInterface;
import com.torbetix.wpk.logic.integration.PaymentKernelIntegration;
import com.torbetix.wpk.physical.comm.PedConnectionType;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

/**
 * How a caller uses the kernel: a GBP 12.50 sale on a PED reached over TCP. It reads the card,
 * runs the first GenAC, the second when the card asks to go online (this example's host approves),
 * prints the receipt and ends the transaction. Arguments: the PED's host and port (the PED
 * stand-in listens at the host and port of its settings, stubs/ped.properties).
 */
public class KernelExample {

	public static void main(String[] args) {
		// With fewer than two arguments the example prints the usage line and returns before any
		// connection is built.
		if (args.length < 2) {
			System.out.println("Arguments: the PED's host and port");
			return;
		}
		DeviceConnectionDetail detail = new DeviceConnectionDetail();
		detail.setPedConnectionType(PedConnectionType.TCPIP_CLIENT);
		detail.setServerIpAddress(args[0]);
		detail.setPort(args[1]);
		detail.setConnectionTimeOut("5000");
		detail.setTerminalId("T0000001");
		detail.setInstanceId("I01");
		// The factories the integration hands out are all built on this detail's connection, so
		// the helper and payment objects below share it.
		PaymentKernelIntegration kernel = new PaymentKernelIntegration(detail);
		// getPaymentKernelInterface returns the common factory type, so the cast must match the
		// KernelInterface asked for.
		HelperCommands helper = ((HelperCommandsFactory) kernel
				.getPaymentKernelInterface(KernelInterface.HELPERCOMMANDS)).getHelperCommands();
		HalWrapper payment = ((PaymentLogicFactory) kernel.getPaymentKernelInterface(KernelInterface.PAYMENTLOGIC))
				.getHalWrapper();
		// Notifications from the PED are only printed; returning null from getDataset and
		// getDccOffer means the example supplies no dataset and no DCC offer.
		MessageCallback callback = new MessageCallback() {
			@Override
			public void sendNotification(WpkNotification notification) {
				System.out.println("PED: " + notification);
			}

			@Override
			public Dataset getDataset(String pan, DatasetType datasetType) {
				return null;
			}

			@Override
			public DccResponse getDccOffer(DccRequestParameter dccRequestParameter) {
				return null;
			}
		};
		// The connection must be open before any payment call; if it cannot be opened, the example
		// reports the address and stops.
		if (!helper.connect()) {
			System.out.println("No PED at " + detail.getServerIpAddress() + ":" + detail.getPort());
			return;
		}
		TransactionStartWrapperParam sale = new TransactionStartWrapperParam();
		sale.setTransactionType("0");
		// The amount is given in minor units, so "1250" is the GBP 12.50 of the receipt. "0826" is
		// the ISO 4217 numeric code for GBP, padded to four digits, and "826" is the three-digit
		// country code.
		sale.setTotalTransactionAmount("1250");
		sale.setTransactionCurrencyCode("0826");
		sale.setDefaultCountry("826");
		sale.setPinVerificationTimeOut("30000");
		TransactionStartWrapperResult card = payment.readCardData(sale, callback);
		System.out.println("Card read: PAN " + card.getApplicationPrimaryAccountNumber() + ", entry mode "
				+ card.getPosEntryMode() + ", error " + card.getErrorCode());
		// The first GenAC needs both the sale parameters and the card-read result.
		TransactionStartWrapperResult firstGenAc = payment.performFirstGenAc(sale, card, callback);
		System.out.println("First GenAC: decision " + firstGenAc.getTerminalDecision() + ", CID "
				+ firstGenAc.getCryptogramInformationData());
		// Only an offline approval counts as approved here. GO_ONLINE replaces this value with the
		// second GenAC's outcome, and any other decision leaves it false.
		boolean approved = firstGenAc.getTerminalDecision() == TerminalDecision.GO_OFFLINE;
		if (firstGenAc.getTerminalDecision() == TerminalDecision.GO_ONLINE) {
			// The host's answer would come here; this example's host approves with code 123456.
			SecondGenAcWrapperParam hostAnswer = new SecondGenAcWrapperParam();
			// The second GenAC is told whether the first ran contactless, taken from the first
			// GenAC's result.
			hostAnswer.setContactlessMode(firstGenAc.isContactlessMode());
			hostAnswer.setAuthorisationDecision(1);
			hostAnswer.setAuthorisationCode("123456");
			hostAnswer.setAuthorisationResponseCode("00");
			SecondGenAcWrapperResult secondGenAc = payment.performSecondGenAc(hostAnswer);
			approved = secondGenAc.isApproved();
			System.out.println("Second GenAC: CID " + secondGenAc.getCryptogramInformationData() + ", approved "
					+ approved);
		}
		PrintReceiptWrapperParam receipt = new PrintReceiptWrapperParam();
		receipt.setReceipt("SALE GBP 12.50\nCARD " + card.getApplicationPrimaryAccountNumber() + "\n"
				+ (approved ? "APPROVED" : "DECLINED") + "\n");
		System.out.println("Receipt: " + payment.printReceipt(receipt));
		TransactionEndWrapperParam end = new TransactionEndWrapperParam();
		end.setDisplayMessage("THANK YOU");
		// endTransaction shows the closing message and reports whether the card has been removed.
		System.out.println("End: card removed " + payment.endTransaction(end, callback).isCardRemoved());
		// Closes the connection opened by connect; it goes through the helper because the
		// connection is opened and closed there.
		helper.disconnect();
	}
}

package yes.yeseft.server.dccvat;

import YESPay.Ingenico.request.TerminalCommandConstants;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigDecimal;

import jpos.YESEFT;

import org.apache.log4j.Logger;

import yes.api.parameters.response.GetDCCandVATConfirmationResponse;
import yes.api.parameters.response.GetDCCandVATEligibilityResponse;
import yes.yeseft.server.EVTTransactionManager;
import yes.yeseft.server.MessageResource;
import yes.yeseft.server.TransactionResponse;
import yes.yeseft.services.ReceiptPrinterInterface;
import yes.yeseft.util.CommonUtil;

public class DCCVATManager {
	public EVTTransactionManager evtmgr;
	private YESEFT yeseft;
	private String confirmationRequest;
	private DCCVATServerConnector dccvatServerConnector;
	public static final String DCC_RESPONSE_TIMEOUT = "8E";

	DccAndVateResponseParser dccAndVateResponseParser;
	DCCVateEligibilityRequest dCCVateEligibilityRequest;
	Logger logger;

	public DCCVATManager(YESEFT yeseft) {
		this.yeseft = yeseft;
		evtmgr = yeseft.getEVTManager();
		dccvatServerConnector = new DCCVATServerConnector();
		dccAndVateResponseParser = new DccAndVateResponseParser();
		dCCVateEligibilityRequest = new DCCVateEligibilityRequest();
		logger = yeseft.getEVTManager().getLogger();
	}

	public void processDCCAndVATTransaction(boolean isDccEligibility, boolean isVatEligibility) throws Exception {

		yeseft.setAsyncMode(false);
		int transactionType = evtmgr.request.getTxnType();
		yeseft.setTransactionType(transactionType);

		processDccVat();

		yeseft.setAmount(evtmgr.request.getAmount());
	}

	public void processDccVat() {
		yeseft.terminal.logging.log(this, 0, 1, "processing DccVatTransactions");
		boolean dccOfferAccepted = false;
		BigDecimal offeredAmount = null;
		double reqAmount = 0.0;
		double exchangeRate = 0.0;
		String dccCurrencyName = null;
		String dccCurrencyCode = null;
		dccAndVateResponseParser = new DccAndVateResponseParser();
		try {
			yeseft.checkCard(evtmgr.request.getTxnReference(), 2000);
			String fintraxRequest = dCCVateEligibilityRequest.prepareDCCVateEligibilityRequest(yeseft, evtmgr);
			if (fintraxRequest != null && !fintraxRequest.equals("")) {

				GetDCCandVATEligibilityResponse dccAndVateResponse = null;
				if (dccvatServerConnector.isConnected()) {
					yeseft.terminal.logging.log(this, 0, 1, "EPOS Server Live");
					dccAndVateResponse = dccvatServerConnector.getDCCandVATEligibilityResponse(fintraxRequest);
				} else {
					yeseft.terminal.logging.log(this, 0, 1, "EPOS Server seems to be down.");
				}
				if (dccAndVateResponse != null) {
					boolean dccResponse = dccAndVateResponseParser.parseDccEligibilityResponse(dccAndVateResponse, yeseft);
					boolean vatResponse = dccAndVateResponseParser.parseVatEligibilityResponse(dccAndVateResponse, yeseft);
					yeseft.terminal.logging.log(this, 0, 1, "Received Response of DCC : " + dccResponse);
					yeseft.terminal.logging.log(this, 0, 1, "Received Response of VAT : " + vatResponse);

					yeseft.terminal.terminalData.put("DccResponse_Cash", dccResponse);
					if (dccResponse) {

						if (yeseft.getDCCFlag()) {

							DCCAmountCalculator dccAmountCalculator = new DCCAmountCalculator(yeseft);
							offeredAmount = dccAmountCalculator.getOfferedAmount();
							reqAmount = dccAmountCalculator.getReqAmount();
							if (yeseft.terminal.terminalData.get("dccCurrencyName") != null) {
								dccCurrencyName = (String) yeseft.terminal.terminalData.get("dccCurrencyName");
							}
							if (yeseft.terminal.terminalData.get("dccCurrencyCode") != null) {
								dccCurrencyCode = String.valueOf(yeseft.terminal.terminalData.get("dccCurrencyCode"));
							}

							String reqCurrencyName = yeseft.getCurrencyAbbr();
							if (yeseft.terminal.terminalData.get("EXCHANGE_RATE") != null) {
								exchangeRate = (Double) yeseft.terminal.terminalData.get("EXCHANGE_RATE");
							}

							evtmgr.rateStr = "1" + reqCurrencyName + " : " + dccCurrencyName + " " + exchangeRate;
							yeseft.terminal.terminalData.put("isFintraxRequestPro", true);

							int dccSerialNo = 0;
							if (yeseft.terminal.terminalData.get("dccEligibilitySerial") != null) {
								Integer dccSerial = (Integer) yeseft.terminal.terminalData.get("dccEligibilitySerial");
								dccSerialNo = dccSerial;
							}
							yeseft.terminal.logging.log(this, 0, 1, "DccSerialNo:: " + dccSerialNo);
							String line1 = "PAY:" + dccCurrencyName + " " + evtmgr.dccAmountCalculation(String.valueOf(offeredAmount));
							String line2 = reqCurrencyName + " " + requesetdAmountCalculation(String.valueOf(reqAmount));
							String line3 = "";
							evtmgr.rateStr = "1" + reqCurrencyName + ": " + dccCurrencyName + exchangeRate;
							line3 = evtmgr.rateStr;
							evtmgr.displayUserMessage("DCC OFFER ");
							evtmgr.offerStr = reqCurrencyName + " " + requesetdAmountCalculation(String.valueOf(reqAmount)) + " = " + dccCurrencyName
									+ " " + evtmgr.dccAmountCalculation(String.valueOf(offeredAmount));
							evtmgr.displayAdditionalMessage(evtmgr.offerStr);
							if (evtmgr.transactionProgressData.HostedEVT || !(evtmgr.transactionProgressData.evtScreenEnable)) {
								evtmgr.view.setInstruction("DccOffer =" + evtmgr.offerStr);
							}
							if (line1.startsWith("PAY:")) {

								String cancelButtonText = "<html><u>R</u>eject";
								evtmgr.evtWindow.btCancel.setText(cancelButtonText);
							}
							evtmgr.evtWindow.btCancel.setVisible(true);
							evtmgr.evtWindow.btCancel.setForeground(new Color(0, 0, 0));
							evtmgr.evtWindow.btCancel.setEnabled(true);

							boolean responseflag = true;
							String dccMsgResponse = null;
							String line4 = MessageResource.getMessage("askYesOrNoUK", "NO=RED YES=GREEN");
							if (line1.length() <= 16) {
								logger.info("displaying in normal font length "+line1.length());
								evtmgr.terminalTxnCommandsiPP350.displayText(line1, line2, line3, line4);
							} else {
								logger.info("displaying in small font length "+line1.length());
								evtmgr.terminalTxnCommandsiPP350.displayText("", "", "", "");
								evtmgr.terminalTxnCommandsiPP350.displayTextFont(line1, line2, line3, line4, "<font:l>",
										"21");
							}

							// Wait until the customer presses a key that accepts or rejects the offer, or the wait times out
							do {

								evtmgr.stopResponseTimer();
								dccMsgResponse = evtmgr.terminalTxnCommandsiPP350.displayTextWithWaitKey(60000);

								if (dccMsgResponse == null || !"".equals(dccMsgResponse)) {

									if (dccMsgResponse == null || dccMsgResponse.equals("00") || dccMsgResponse.equals("0D") || dccMsgResponse.equals("1B")
											|| dccMsgResponse.equals(TerminalCommandConstants.Cancelled) || dccMsgResponse.equals(DCC_RESPONSE_TIMEOUT)) {
										responseflag = false;
										break;
									}
								}
								evtmgr.startResponseTimer(yeseft.getConfig().getResponseTimerTimeout(120000) * 1000);
							} while (responseflag);

							evtmgr.displayUserMessage(MessageResource.getMessage("waitingMsg", "PLEASE WAIT"));
							evtmgr.displayAdditionalMessage("");
							if (evtmgr.transactionProgressData.HostedEVT || !(evtmgr.transactionProgressData.evtScreenEnable)) {
								evtmgr.view.setInstruction("pleaseWait \n ClearInstruction");
							}
							String cancelButton = "<html><u>C</u>ancel";
							evtmgr.evtWindow.btCancel.setText(cancelButton);
							evtmgr.evtWindow.btCancel.setForeground(new Color(153, 153, 153));
							evtmgr.evtWindow.btCancel.setEnabled(false);

							if ((dccMsgResponse != null && ((dccMsgResponse.equals("00")) || dccMsgResponse.equals("0D")))) {
								dccOfferAccepted = true;
								yeseft.terminal.logging.log(this, 0, 1, "DCC Offer Accepted");
								yeseft.terminal.terminalData.put("dccOfferAccepted", dccOfferAccepted);
								String bcdCurrency = String.format("%04d", Integer.parseInt(dccCurrencyCode));
								yeseft.setCurrencyCode(bcdCurrency);

								if (yeseft.getChipStripeOrKeyed() == 5 || yeseft.getChipStripeOrKeyed() == 7) {
									Long amount = (Long) yeseft.terminal.terminalData.get("dccAmount");
									yeseft.getEVTManager().terminalTxnCommandsiPP350.terminalTxnProcessingData.setAmount(amount.intValue());
									yeseft.getEVTManager().terminalTxnCommandsiPP350.terminalTxnProcessingData.setCurrencyCode(bcdCurrency);

								}
							} else {

								if (dccMsgResponse != null && !dccMsgResponse.equals("") && dccMsgResponse.equals(TerminalCommandConstants.Cancelled)) {
									Thread.sleep(1000);
								}

								dccOfferAccepted = false;
								yeseft.terminal.terminalData.put("dccOfferAccepted", dccOfferAccepted);
								yeseft.terminal.terminalData.put("isFintraxRequestPro", false);
							}
						}

					} else {

						yeseft.terminal.terminalData.put("dccOfferAccepted", false);
						yeseft.terminal.logging.log(this, 0, 1, "No Response received for DCC from Fintrax Server");
					}

					if (vatResponse) {

						int vatSerialNo = 0;
						if (yeseft.terminal.terminalData.get("vatEligibilitySerial") != null) {
							Integer vatSerial = (Integer) yeseft.terminal.terminalData.get("vatEligibilitySerial");
							vatSerialNo = vatSerial;
						}
						yeseft.terminal.logging.log(this, 0, 1, "VatSerialNo:: " + vatSerialNo);
						yeseft.terminal.terminalData.put("isFintraxRequestPro", true);
					}
				} else
				{
					yeseft.terminal.logging.log(this, 0, 1, "Response Received from Fintrax Server is Null");
					yeseft.terminal.terminalData.put("dccOfferAccepted", false);
					yeseft.terminal.terminalData.put("isFintraxRequestPro", false);
					yeseft.terminal.terminalData.put("DccResponse_Cash", false);

				}

			} else {

				yeseft.terminal.terminalData.put("dccOfferAccepted", false);
				yeseft.terminal.terminalData.put("isFintraxRequestPro", false);
				yeseft.terminal.terminalData.put("DccResponse_Cash", false);
				yeseft.terminal.logging.log(this, 0, 1, "Exception in Preparing DccAndVateEligibility Request");
			}
		} catch (Exception ex) {
			yeseft.terminal.logging.log(this, 0, 1, "Exception in handleDccVatTransactions:");
			yeseft.terminal.terminalData.put("dccOfferAccepted", false);
			yeseft.terminal.terminalData.put("isFintraxRequestPro", false);
			yeseft.terminal.terminalData.put("DccResponse_Cash", false);
			logger.error("Exception in processDccVat():", ex);
		}
	}

	public void processVatRefundVoucher() {
		try {
			yeseft.displayMessage("0E");
			if (evtmgr.transactionProgressData.HostedEVT || !(evtmgr.transactionProgressData.evtScreenEnable)) {
				evtmgr.view.setInstruction("waitingMsg");
			}
			String vateRequest = dCCVateEligibilityRequest.prepareDCCVateEligibilityRequest(yeseft, evtmgr);
			if (vateRequest != null && !vateRequest.equals("")) {

				GetDCCandVATEligibilityResponse dccAndVateResponse = null;
				if (dccvatServerConnector.isConnected()) {
					yeseft.terminal.logging.log(this, 0, 1, "EPOS Server Live");
					dccAndVateResponse = dccvatServerConnector.getVATRefundVoucherResponse(vateRequest);
				} else {
					yeseft.terminal.logging.log(this, 0, 1, "EPOS Server seems to be down.");
				}

				if (evtmgr.transactionProgressData.HostedEVT || !(evtmgr.transactionProgressData.evtScreenEnable)) {
					evtmgr.view.setInstruction("ClearInstruction \n ClearInstruction");
				}
				yeseft.terminal.logging.log(this, 0, 1, "dccAndVateResponse : " + dccAndVateResponse);
				if (dccAndVateResponse != null) {
					yeseft.terminal.logging.log(this, 0, 1, "dccAndVateResponse Not null ");
					boolean res = dccAndVateResponseParser.parseVatEligibilityResponse(dccAndVateResponse, yeseft);
					if (res) {
						yeseft.terminal.terminalData.put("isFintraxRequestPro", true);

						evtmgr.sendOutputMessage(12);
						evtmgr.gotoInitState();
					} else {
						evtmgr.handleEVTError();
					}

				} else {
					evtmgr.handleEVTError();
				}
			} else {

				if (evtmgr.transactionProgressData.HostedEVT || !(evtmgr.transactionProgressData.evtScreenEnable)) {
					evtmgr.view.setInstruction("ClearInstruction \n ClearInstruction");
				}
				evtmgr.handleEVTError();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void getDCCandVATConfirmationResponse(TransactionResponse response, boolean flag) {
		String finalVatResp = "";
		String retVal = "";
		if (response.getTxnResult() == TransactionResponse.APPROVED) {
			if (evtmgr.isFintraxResponseProcessing() != null && !evtmgr.isFintraxResponseProcessing().equals("")) {
				String yespayHome = CommonUtil.getYesPayhome();
				if (yespayHome == null) {
					yespayHome = ".";
				}
				finalVatResp = evtmgr.isFintraxResponseProcessing();
				if (evtmgr.getReceiptHandler().isXMLPrinterConfigred()) {
					if (evtmgr.getReceiptHandler().getXMLPrinter().isConnectionReachable()) {
						try {

							evtmgr.getReceiptHandler().getXMLPrinter().sendVATVoucherDataToPrinter(finalVatResp);
						} catch (Exception e) {
							yeseft.terminal.logging.log(this, 0, 1, "Exception occured during XML Printing " + e);
							String inputFile = yespayHome + "/VATRefundVoucher.txt";
							DCCVATManager.writeInFile(inputFile, finalVatResp);
						}
					} else {
						yeseft.terminal.logging.log(this, 0, 1, "XML Printer is not reachable");
						String inputFile = yespayHome + "/VATRefundVoucher.txt";
						DCCVATManager.writeInFile(inputFile, finalVatResp);
					}
				} else if (evtmgr.transactionProgressData.SendReceipt_g) {
					yeseft.terminal.logging.log(this, 0, 1, "Send VATRefundVoucher Data To Receipt Port");
					retVal = MessageResource.getMessage("vatrefundvaoucher", "VATREFUNDVOUCHER") + ":" + finalVatResp;
					evtmgr.getReceiptHandler().sendDataToReceiptPort(retVal);
				} else {
					String inputFile = yespayHome + "/VATRefundVoucher.txt";
					DCCVATManager.writeInFile(inputFile, finalVatResp);
				}
				yeseft.terminal.logging.log(this, 0, 1, "VATRefundVoucher is successfully generated");
			}

			if (evtmgr.IWLPrinterFlag) {
				try {
					evtmgr.setAlwaysOnTop(false);
					finalVatResp = finalVatResp.replaceAll("\u0000", " ");
					ReceiptPrinterInterface printerCommand = evtmgr.getReceiptPrinterCommandObj();
					printerCommand.vatReceipt(finalVatResp);
					evtmgr.setAlwaysOnTop(true);
				} catch (Exception e) {
					evtmgr.setAlwaysOnTop(true);
					yeseft.terminal.logging.log(this, 0, 1, "Exception ::" + e);
				}
			}
		}
		flag = true;
		evtmgr.BUSY = true;
		yeseft.terminal.logging.log(this, 0, 1, "Sending Confirmation Request");
		confirmationRequest = dCCVateEligibilityRequest.prepareConfirmationRequest(response, evtmgr);
		yeseft.terminal.logging.log(this, 0, 1, "Start Thread ");
		Thread confirmationResponse = new Thread(new ConfirmationResponse());
		confirmationResponse.setDaemon(true);
		confirmationResponse.start();
		yeseft.displayMessage("");
	}

	class ConfirmationResponse implements Runnable {
		// this confirmation's request, taken when it is built, as the next confirmation replaces the manager's
		private String confirmationRequest = DCCVATManager.this.confirmationRequest;

		@Override
		public void run() {
			GetDCCandVATConfirmationResponse confirmation = null;

			if (dccvatServerConnector.isConnected()) {
				yeseft.terminal.logging.log(this, 0, 1, "EPOS Server Live");
				confirmation = dccvatServerConnector.getDCCandVATConfirmationResponse(confirmationRequest);
			} else {
				yeseft.terminal.logging.log(this, 0, 1, "EPOS Server seems to be down.");
			}

			confirmationRequest = null;
			yeseft.terminal.logging.log(this, 0, 1, "Confirmation Response: " + (confirmation != null ? confirmation.getStatus() : null));
		}
	}

	private String requesetdAmountCalculation(String amount) {
		try {

			String requestedAmount = String.valueOf(amount);

			int index = requestedAmount.indexOf('.');

			String firstPart = requestedAmount.substring(0, index);

			String lastpart = requestedAmount.substring(index + 1);

			int len = lastpart.length();

			if (len == 1) {
				lastpart = lastpart + "0";
			}

			return firstPart + "." + lastpart;
		} catch (Exception e) {
			return amount;
		}
	}

	private static boolean writeInFile(String fName, String fData) {
		try (FileWriter fstream = new FileWriter(fName)) { // Create file
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(fData);
			// Close the output stream
			out.close();
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
			return false;
		}
		return true;
	}
}

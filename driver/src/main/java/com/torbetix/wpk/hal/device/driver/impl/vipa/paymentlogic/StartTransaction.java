/*
 * Drives a chip-card payment over a PedConnection. processChipRead sends the start-transaction
 * command and answers application-selection prompts. performFirstGenAc sends the first Gen AC
 * request, runs either offline PIN entry or online PIN entry, and then lets processCryptoData turn
 * the response template and cryptogram information into a TerminalDecision. Each device reply is
 * parsed by VipaResponseParser into a map and copied by VipaResponseHandler onto one
 * TransactionStartDriverResult, which every step changes and returns, so later steps read fields
 * set by earlier ones. Failures are mostly reported through error codes on that result rather than
 * exceptions, though Integer.parseInt of timeout, amount or transaction-type strings can throw
 * NumberFormatException.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaStaticCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds one connection plus parser, handler and command helpers, and keeps the last parsed reply
 * in a field that every method overwrites, so an instance carries state between the calls of one
 * transaction.
 */
public class StartTransaction {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartTransaction.class);
    private final VipaCommands vipaCommands;
    private final PedConnection pedConnection;
    private final VipaResponseParser vipaResponseParser;
    /**
     * Map from the most recent parse; each send or receive below replaces it, so it never holds
     * more than the latest device reply.
     */
    private Map<String, String> parsedResponse;
    private final VipaResponseHandler vipaResponseHandler;

    /**
     * Error responses from the start-transaction reply that get translated into ResponseCodes by
     * errorHandling; filled once by the constructor.
     */
    private Set<String> unsupportedCard = null;

    /**
     * Builds the parser, the handler and VipaCommands around the same connection, so commands sent
     * here and by VipaCommands share one device link.
     */
    public StartTransaction(final PedConnection pedConnection) {
        this.pedConnection = pedConnection;
        vipaResponseParser = new VipaResponseParser();
        vipaResponseHandler = new VipaResponseHandler();
        vipaCommands = new VipaCommands(pedConnection);
        initUnsupportedCard();
    }

    /**
     * Runs the step after card reading: sends the first Gen AC request, handles PIN entry, then
     * decides the terminal outcome; returns the same result object it was given, updated or
     * replaced by the handler's mapping.
     */
    @Loggable
    public TransactionStartDriverResult performFirstGenAc(
            final TransactionStartDriverParam emvTransactionStartParam,
            TransactionStartDriverResult emvTransactionResponse,
            final MessageCallback messageCallback) {
        final VipaPaymentLogicCommands vipaPaymentLogicCommands = new VipaPaymentLogicCommands();
        // The request is built from both the start parameters and fields already on the result, so
        // the result must carry the data from processChipRead.
        final byte[] firstGenAcRequest = vipaPaymentLogicCommands.prepareFirstGenAcRequest(emvTransactionStartParam, emvTransactionResponse);
        LOGGER.info("CMD_REQ", () -> "First Gen Ac", () -> Hex.toString(firstGenAcRequest));
        // Waits up to 5000 ms; a null or empty reply leaves the result untouched and the PIN and
        // decision checks below run on the earlier data.
        final byte[] firstGenAcresponse = pedConnection.sendRecieve(5000L, firstGenAcRequest, "");
        if (firstGenAcresponse != null && firstGenAcresponse.length != 0) {
            LOGGER.info("CMD_RES", () -> "First Gen Ac", () -> Hex.toString(firstGenAcresponse));
            parsedResponse = vipaResponseParser.parseResponse(firstGenAcresponse);
            emvTransactionResponse = vipaResponseHandler.mapTransactionDataToObject(parsedResponse, firstGenAcresponse, emvTransactionResponse);
        }
        // Offline PIN branch: taken when the reply status is "02" and the retry count is not "00";
        // with a count of "00" an extra reply is read and this returns false, so the online check
        // runs instead.
        if (isPinEntryRequired(emvTransactionResponse, emvTransactionResponse)) {
            final boolean pinEntryResult = performPinVerification(emvTransactionResponse, emvTransactionStartParam, messageCallback);
            // A failed offline PIN is only logged; the flow still reaches processCryptoData, with
            // the error code set inside performPinVerification.
            if (!pinEntryResult) {
                LOGGER.info("PIN_ENTRY_FAILED");
            } else {
                messageCallback.sendNotification(WpkNotification.PIN_ENTRY_PERFORMED);
            }
        } else if (checkCardOnlineSupported(emvTransactionResponse, emvTransactionStartParam)) {
            emvTransactionResponse = processOnlinePinTransaction
                    (emvTransactionResponse, emvTransactionStartParam, messageCallback);
            // A reply that verifyOnlineCommandResponse rejects has already soft-reset the device,
            // so the method returns at once without a terminal decision.
            if (!verifyOnlineCommandResponse(emvTransactionResponse)) {
                return emvTransactionResponse;
            }
        }
        // The decision runs after PIN handling because processCryptoData reads the online-PIN flag
        // that a successful online PIN sets.
        emvTransactionResponse = processCryptoData(emvTransactionResponse, emvTransactionStartParam);
        // A card-removed error ("9F23") found after the decision overrides it: readers are
        // disabled, the success response is cleared and the caller is told the card is out.
        if (isCardRemovedError(emvTransactionResponse)) {
            LOGGER.info("CARD_REMOVED");
            vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
            emvTransactionResponse.setErrorCode(ResponseCodes.ERROR_NO_CARD_IN_SLOT);
            messageCallback.sendNotification(WpkNotification.CARD_OUT);
            emvTransactionResponse.setSuccessfulResponse(null);
        }
        return emvTransactionResponse;
    }

    /**
     * Sets a TerminalDecision from the POS entry mode, the transaction type, the response template
     * and the cryptogram information data, checked in that order; later checks can overwrite an
     * earlier decision unless that branch returns.
     */
    @Loggable
    public TransactionStartDriverResult processCryptoData(final TransactionStartDriverResult cardDataReaderResult,
                                                          final TransactionStartDriverParam cardDataReaderParam) {
        LOGGER.info("PRINT_FIELD", () -> "Inside processCryptoData, CryptogramInformationData", () -> cardDataReaderResult.getCryptogramInformationData());
        LOGGER.info("PRINT_FIELD", () -> "Inside processCryptoData, ResponseTemplate", () -> cardDataReaderResult.getResponseTemplate());
        LOGGER.info("PRINT_FIELD", () -> "Inside processCryptoData, PosEntryMode", () -> cardDataReaderResult.getPosEntryMode());
        LOGGER.info("PRINT_FIELD", () -> "Inside processCryptoData, TransactionType", () -> cardDataReaderParam.getTransactionType());
        final String posEntryMode = cardDataReaderResult.getPosEntryMode();
        final String transactionType = cardDataReaderParam.getTransactionType();
        // A POS entry mode of "91" returns NOT_APPLICABLE before any other field is read.
        if (posEntryMode != null && posEntryMode.equals("91")) {
            cardDataReaderResult.setTerminalDecision(TerminalDecision.NOT_APPLICABLE);
            return cardDataReaderResult;
        } else if (cardDataReaderResult.isOnlinePin()) {
            cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_ONLINE);
        }
        // Transaction type is parsed as decimal, so "20" maps to GO_OFFLINE and returns; a
        // non-numeric type throws NumberFormatException here.
        if (transactionType != null && Integer.parseInt(transactionType) == 20) {
            cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_OFFLINE);
            return cardDataReaderResult;
        }
        final String template = cardDataReaderResult.getResponseTemplate();
        final String cryptoInfoData = cardDataReaderResult.getCryptogramInformationData();
        // Both the template and the cryptogram field must be present; if either is null the result
        // is GO_DECLINE, whatever was decided above.
        if (cryptoInfoData != null && template != null) {
            if (!template.equals("") && template.equals("E5")) {
                cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_DECLINE);
                final TerminalDecision decisionE5 = cardDataReaderResult.getTerminalDecision();
                LOGGER.info("PRINT_FIELD", () -> "TerminalDecision E5()", () -> decisionE5);
            } else if (!template.equals("") && template.equals("E3")) {
                if (!cryptoInfoData.equals("") && cryptoInfoData.equals("40")) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_OFFLINE);
                } else if (!cryptoInfoData.equals("") && (cryptoInfoData.equals("80") || cryptoInfoData.equals("82") || cryptoInfoData.equals("90"))) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_ONLINE);
                } else if (!cryptoInfoData.equals("") && cryptoInfoData.equals("00")) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_DECLINE);
                } else if (cardDataReaderResult.isOnlinePin()) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_DECLINE);
                }
                final TerminalDecision decisionE3 = cardDataReaderResult.getTerminalDecision();
                LOGGER.info("PRINT_FIELD", () -> "TerminalDecision E3()", () -> decisionE3);
            } else if (!template.equals("") && template.equals("E4")) {
                if (!cryptoInfoData.equals("") && (cryptoInfoData.equals("80") || cryptoInfoData.equals("82") || cryptoInfoData.equals("90") || cryptoInfoData.equals("40"))) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_ONLINE);
                } else if (!cryptoInfoData.equals("") && cryptoInfoData.equals("00")) {
                    cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_DECLINE);
                }
                final TerminalDecision decisionE4 = cardDataReaderResult.getTerminalDecision();
                LOGGER.info("PRINT_FIELD", () -> "TerminalDecision E4()", () -> decisionE4);
            }
            // Any other template, "E5" aside, keeps whatever decision was set before the template
            // checks, which may be none.
            return cardDataReaderResult;
        } else {
            cardDataReaderResult.setTerminalDecision(TerminalDecision.GO_DECLINE);
            return cardDataReaderResult;
        }
    }

    /**
     * Sends the start-transaction command, maps the reply onto the result, then keeps answering
     * while the device reports status "03" for application selection; returns on the first status
     * other than "03" or on any timeout, cancel or card-removed reply.
     */
    @Loggable
    public TransactionStartDriverResult processChipRead(final TransactionStartDriverParam emvTransactionStartParam,
                                                        TransactionStartDriverResult cardDataReaderResult,
                                                        final MessageCallback messageCallback) {
        byte[] response;
        String timeout = "";
        messageCallback.sendNotification(WpkNotification.PROCESSING_CHIP_TRANSACTION);
        final VipaPaymentLogicCommands vipaPaymentLogicCommands = new VipaPaymentLogicCommands();
        final byte[] startTransactionReq = vipaPaymentLogicCommands.prepareStartTransactionCommand(emvTransactionStartParam);
        // The send below waits 5000 ms beyond the inactivity timeout: "20" gives 5000 + 20 × 1000
        // = 25000 ms, and a null value gives 35000 ms.
        LOGGER.info("CMD_REQ", () -> "Start Transaction", () -> Hex.toString(startTransactionReq));
        // Card inactivity timeout is in seconds, defaulting to 30
        response = pedConnection.sendRecieve(5000L +
                (emvTransactionStartParam.getCardInactivityTimeOut() != null ? Integer.parseInt(emvTransactionStartParam.getCardInactivityTimeOut())
                        : 30) * 1000, startTransactionReq, "");
        // With no reply the result is returned without an error code, so callers see only what was
        // already on it.
        if (response != null && response.length != 0) {
            final byte[] finalResponse = response;
            LOGGER.info("CMD_RES", () -> "Start Transaction", () -> finalResponse.length + " bytes");
            parsedResponse = vipaResponseParser.parseResponse(response);
            cardDataReaderResult = vipaResponseHandler.mapTransactionDataToObject(parsedResponse, response, cardDataReaderResult);
            // A listed error code only sets an error code on the result; the method continues into
            // the selection loop, which returns at once unless the status is "03".
            if (cardDataReaderResult.getErrorResponse() != null && unsupportedCard.contains(cardDataReaderResult.getErrorResponse())) {
                errorHandling(cardDataReaderResult);
            }
            // The loop body returns on every path except a reply that sets status "03" again, so
            // it repeats once per selection prompt.
            do {
                if (isApplicationSelectionRequired(cardDataReaderResult)) {
                    messageCallback.sendNotification(WpkNotification.APPLICATION_SELECTION_REQUIRED);
                    // No command is sent here: the device is expected to push its next reply, and
                    // the wait is a fixed 30000 ms.
                    final byte[] getApplicationResponse = pedConnection.receive(30000L);
                    if (getApplicationResponse != null && getApplicationResponse.length != 0) {
                        // Clearing the status first means a stale "03" from the previous reply
                        // cannot keep the loop going; only the new reply can set it again.
                        cardDataReaderResult.setTransactionStatus(null);
                        LOGGER.info("READ_PORT", () -> getApplicationResponse.length + " bytes");
                        parsedResponse = vipaResponseParser.parseResponse(getApplicationResponse);
                        cardDataReaderResult = vipaResponseHandler.mapTransactionDataToObject(parsedResponse, getApplicationResponse, cardDataReaderResult);
                        timeout = cardDataReaderResult.getTimeOutStatus();
                        // Timeout status "02" ends with ERROR_TIMEOUT_OCCURED without disabling
                        // the readers, unlike the cancel and card-removed branches.
                        if (timeout != null && timeout.equals("02")) {
                            cardDataReaderResult.setSuccessfulResponse(null);
                            cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
                            return cardDataReaderResult;
                        } else if (cardDataReaderResult.getErrorResponse() != null && cardDataReaderResult.getErrorResponse().equals("9F41")) {
                            LOGGER.info("CANCEL_PRESSED_OR_TIMEOUT");
                            vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                            cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED);
                            cardDataReaderResult.setSuccessfulResponse(null);
                            return cardDataReaderResult;
                        } else if (isCardRemovedError(cardDataReaderResult)) {
                            LOGGER.info("CARD_REMOVED");
                            vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                            messageCallback.sendNotification(WpkNotification.CARD_OUT);
                            cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_NO_CARD_IN_SLOT);
                            cardDataReaderResult.setSuccessfulResponse(null);
                            return cardDataReaderResult;
                        }
                    } else {
                        // No reply within 30 s disables both readers and reports a timeout.
                        vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                        cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
                        cardDataReaderResult.setSuccessfulResponse(null);
                        return cardDataReaderResult;
                    }
                } else {
                    return cardDataReaderResult;
                }
            } while (isApplicationSelectionRequired(cardDataReaderResult));
        }
        return cardDataReaderResult;
    }

    /**
     * True only when the error response is exactly "9F23"; null gives false.
     */
    private boolean isCardRemovedError(final TransactionStartDriverResult cardDataReaderResult) {
        final String cardRemoveError = cardDataReaderResult.getErrorResponse();
        if (cardRemoveError != null && cardRemoveError.equals("9F23")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the transaction status is exactly "03"; this status drives the
     * application-selection loop.
     */
    private boolean isApplicationSelectionRequired(final TransactionStartDriverResult cardDataReaderResult) {
        boolean isApplicationSelection = false;
        final String decisionStatus = cardDataReaderResult.getTransactionStatus();
        if (decisionStatus != null && decisionStatus.equals("03")) {
            isApplicationSelection = true;
        }
        return isApplicationSelection;
    }

    /**
     * Maps the error codes in unsupportedCard to ResponseCodes values; an unknown code leaves the
     * error code unchanged. The caller checks for null first, because a switch on a null String
     * throws NullPointerException.
     */
    private void errorHandling(final TransactionStartDriverResult cardDataReaderResult) {
        switch (cardDataReaderResult.getErrorResponse()) {
            case "9F23":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_NO_CARD_IN_SLOT);
                break;
            case "9F25":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_BAD_CARD);
                break;
            case "9F28":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_UNSUPPORTED_CARD);
                break;
            case "9F29":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_CANDIDATE_FILE_ERROR);
                break;
            case "9F2D":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_INVALID_CARD);
                break;
            case "9F40":
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_KEYHASH_FAILURE);
                break;
            default:
        }
    }

    /**
     * A LinkedHashSet is used only for contains checks; each of the six codes has a matching case
     * in errorHandling.
     */
    private void initUnsupportedCard() {
        unsupportedCard = new LinkedHashSet<>();
        unsupportedCard.add("9F28");
        unsupportedCard.add("9F23");
        unsupportedCard.add("9F25");
        unsupportedCard.add("9F2D");
        unsupportedCard.add("9F29");
        unsupportedCard.add("9F40");
    }

    /**
     * Decides on offline PIN from the status and retry count of the first argument, and writes any
     * extra reply into the second; performFirstGenAc passes the same object for both.
     */
    private boolean isPinEntryRequired(final TransactionStartDriverResult txnResponse,
                                       final TransactionStartDriverResult emvTransactionResponse) {
        boolean pinEntryStatus = false;
        final String decisionStatus = txnResponse.getTransactionStatus();
        final String pinRetryCount = txnResponse.getPinRetryCount();
        // Status "02" with a retry count that is null or anything but "00" returns true.
        if (decisionStatus != null && decisionStatus.equals("02")) {
            if (pinRetryCount != null && pinRetryCount.equals("00")) {
                LOGGER.warn("PIN_ENTRY_LIMIT_EXCEED");
                // With no retries left, the next device reply is read (5000 ms) and mapped onto
                // the result, and false is returned so the caller goes on to the online PIN check.
                final byte[] getDeviceDataResponse = pedConnection.receive(5000L);
                if (getDeviceDataResponse != null && getDeviceDataResponse.length > 0) {
                    LOGGER.info("CMD_RES", () -> "Second Time Got Continue Transaction", () -> getDeviceDataResponse.length + " bytes");
                    parsedResponse = vipaResponseParser.parseResponse(getDeviceDataResponse);
                    vipaResponseHandler.mapTransactionDataToObject(parsedResponse, getDeviceDataResponse, emvTransactionResponse);
                }
            } else {
                pinEntryStatus = true;
            }
        }
        return pinEntryStatus;
    }

    /**
     * Waits for PIN-entry replies that the device pushes and turns them into true for a verified
     * PIN or false with an error code; success is only a pin result of "01".
     */
    private boolean performPinVerification(TransactionStartDriverResult txnResponse,
                                           final TransactionStartDriverParam emvTransactionStartParam,
                                           final MessageCallback messageCallback) {
        boolean pinVerificationStatus = false;
        // Clearing the response status means a "9000" seen in the loop must come from a new reply,
        // not from the Gen AC reply.
        txnResponse.setResponseStatus(null);
        int pinRetryCount = Hex.hexToDecimal(txnResponse.getPinRetryCount());
        final int finalPinRetryCount = pinRetryCount;

        LOGGER.info("PIN_ENTRY_COUNT", () -> finalPinRetryCount);
        messageCallback.sendNotification(WpkNotification.ENTER_PIN);
        String pinResult = "";
        String responseErrorCode = "";
        String responseStatus = "";
        String timeout = "";
        final boolean pinEntryCanceled = false;
        final boolean pinByPassAttempt = false;
        // A starting count of 0 returns false at once, after ENTER_PIN was already sent and with
        // no error code set.
        if (pinRetryCount == 0) {
            return pinVerificationStatus;
        }

        while (true) {
            // Each wait is the PIN timeout plus 3500 ms, so "30000" waits 33500 ms; a null reply
            // leaves the loop for the timeout handling at the end.
            final byte[] getDeviceDataResponse = pedConnection.receive(
                    Integer.parseInt(emvTransactionStartParam.getPinVerificationTimeOut()) + 3500L);
            // An empty but non-null reply is not parsed, so the checks below re-read the values
            // already on the result and the loop waits again.
            if (getDeviceDataResponse != null && getDeviceDataResponse.length != 0) {
                LOGGER.info("READ_PORT", () -> getDeviceDataResponse.length + " bytes");
                parsedResponse = vipaResponseParser.parseResponse(getDeviceDataResponse);
                txnResponse = vipaResponseHandler.mapTransactionDataToObject(parsedResponse, getDeviceDataResponse, txnResponse);
            }
            if (getDeviceDataResponse == null) {
                break;
            }
            pinResult = txnResponse.getPinResult();
            responseErrorCode = txnResponse.getErrorResponse();
            responseStatus = txnResponse.getResponseStatus();
            pinRetryCount = Hex.hexToDecimal(txnResponse.getPinRetryCount());
            timeout = txnResponse.getTimeOutStatus();
            String finalPinResult = pinResult;
            LOGGER.info("PRINT_FIELD", () -> "PIN Result", () -> finalPinResult);
            String finalResponseErrorCode = responseErrorCode;
            LOGGER.info("PRINT_FIELD", () -> "Error Code", () -> finalResponseErrorCode);
            String finalResponseStatus = responseStatus;
            LOGGER.info("PRINT_FIELD", () -> "Response Status", () -> finalResponseStatus);
            int remainingPinRetryCount = pinRetryCount;
            LOGGER.info("PRINT_FIELD", () -> "Remaining PIN Retry", () -> remainingPinRetryCount);

            LOGGER.info("PRINT_FIELD", () -> "PIN Entry Cancelled", () -> pinEntryCanceled);
            // Order decides the outcome when a reply carries several fields: success first, then
            // timeout "02", cancel "9F41", card out "9F23", then pin results "00", "03" and "02".
            if (pinResult != null && pinResult.equals("01")) {
                pinVerificationStatus = true;
                return pinVerificationStatus;
            } else if (timeout != null && timeout.equals("02")) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
                return pinVerificationStatus;
            } else if (pinEntryCanceled || (responseErrorCode != null && responseErrorCode.equals("9F41"))) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED_PIN_ENTRY);
                return pinVerificationStatus;
            } else if (responseErrorCode != null && responseErrorCode.equals("9F23")) {
                messageCallback.sendNotification(WpkNotification.CARD_OUT);
                txnResponse.setErrorCode(ResponseCodes.ERROR_NO_CARD_IN_SLOT);
                return pinVerificationStatus;
            } else if (pinResult != null && pinResult.equals("00")) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_PIN_ENTRY_FAILED);
                return pinVerificationStatus;
            } else if (pinResult != null && pinResult.equals("03")) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_PIN_VERIFICATION_SKIPPED);
                return pinVerificationStatus;
            } else if (pinResult != null && pinResult.equals("02")) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_PIN_VERIFICATION_CANCELLED);
                return pinVerificationStatus;
            } else if (pinByPassAttempt) {
                txnResponse.setErrorCode(ResponseCodes.ERROR_PIN_BY_PASS_ATTEMPT);
                return pinVerificationStatus;
            } else if (responseStatus != null && responseStatus.equals("9000")) {
                if (pinRetryCount > 1) {
                    messageCallback.sendNotification(WpkNotification.PIN_RETRY);
                } else if (pinRetryCount == 1) {
                    messageCallback.sendNotification(WpkNotification.LAST_PIN_RETRY);
                } else if (pinRetryCount == 0) {
                    messageCallback.sendNotification(WpkNotification.PIN_BLOCKED);
                    return pinVerificationStatus;
                }
            }
            if (pinVerificationStatus) {
                return pinVerificationStatus;
            }
        }
        // Reached only when receive returns null: status is cleared, a PIN-entry timeout is set,
        // and the pending device command is aborted with code 0x03.
        LOGGER.info("READ_PORT_NULL");
        txnResponse.setResponseStatus(null);
        txnResponse.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED_PIN_ENTRY);
        VipaStaticCommands.abortCommand(pedConnection, 0x03);
        return pinVerificationStatus;
    }

    /**
     * Returns false, after a soft device reset, when the response status is "9F41", "9F0D" or
     * "9F21", or when the POS entry mode is "5" with card status "0000"; any other result,
     * including null fields, returns true.
     */
    public boolean verifyOnlineCommandResponse(final TransactionStartDriverResult emvTransactionResponse) {
        boolean isOnlinePin = true;
        final String responseStatus = emvTransactionResponse.getResponseStatus();
        final String cardStatus = emvTransactionResponse.getCardStatusInformation();
        final String pem = emvTransactionResponse.getPosEntryMode();
        if ((responseStatus != null && !responseStatus.equals("")) &&
                (responseStatus.equals("9F41") || responseStatus.equals("9F0D") || responseStatus.equals("9F21"))
                || (pem != null && !pem.equals("")
                && cardStatus != null && !cardStatus.equals("")
                && pem.equals("5") && cardStatus.equals("0000"))) {
            vipaCommands.resetDevice(ResetDeviceParam.SOFT_RESET, 0, 0L);
            isOnlinePin = false;
        }
        return isOnlinePin;
    }

    /**
     * Prompts for PIN, pauses 300 ms, sends the online PIN command with a timeout of the PIN
     * timeout plus 3500 ms, then sends PLEASE_WAIT whatever the outcome; the caller checks the
     * result with verifyOnlineCommandResponse.
     */
    public TransactionStartDriverResult processOnlinePinTransaction(TransactionStartDriverResult emvTransactionResponse,
                                                                    final TransactionStartDriverParam emvTransactionStartParam,
                                                                    final MessageCallback messageCallback) {
        String timeout;
        // The timeout travels as a decimal string in milliseconds: "30000" becomes "33500", used
        // both as the send timeout and, divided by 1000, inside the command.
        timeout = String.valueOf(Integer.parseInt(emvTransactionStartParam.getPinVerificationTimeOut())
                + 3500);
        messageCallback.sendNotification(WpkNotification.ENTER_PIN);
        KernelUtility.delay(300L);
        emvTransactionResponse = prepareOnlinePinCommand(emvTransactionResponse, emvTransactionStartParam, timeout);
        messageCallback.sendNotification(WpkNotification.PLEASE_WAIT);
        return emvTransactionResponse;
    }

    /**
     * Returns false for any non-empty transaction type that parses to a value other than 0, so
     * "00" and null or empty pass on to the byte tests.
     */
    public boolean checkCardOnlineSupported(final TransactionStartDriverResult emvTransactionResponse,
                                            final TransactionStartDriverParam emvTransactionStartParam) {
        if (emvTransactionStartParam.getTransactionType() != null
                && !emvTransactionStartParam.getTransactionType().equals("")) {
            final int transactionType = Integer.parseInt(emvTransactionStartParam.getTransactionType());
            if (transactionType != 0) {
                return false;
            }
        }
        final String terminalVerificationResult = emvTransactionResponse.getTerminalVerificationResult();
        final String outcomeParameterSet = emvTransactionResponse.getOutcomeParameterSet();
        final String cardTransactionQualifier = emvTransactionResponse.getCardTransactionQualifier();
        final String applicationIdentifier = emvTransactionResponse.getApplicationIdentifier();
        // True if any of three tests holds: contactless with byte 3 of the outcome parameter set
        // equal to 0x20; contactless with an identifier starting "A000000003" and the top bit of
        // the first qualifier byte set; or bit 0x04 in byte 2 of the verification result. Each hex
        // string must decode to enough bytes for the index used.
        if ((emvTransactionStartParam.isContactlessMode()
                && outcomeParameterSet != null && !outcomeParameterSet.equals("")
                && (Hex.fromString(outcomeParameterSet))[3] == 0x20)

                || (emvTransactionStartParam.isContactlessMode() && applicationIdentifier != null && !applicationIdentifier.equals("")
                && applicationIdentifier.startsWith("A000000003")
                && cardTransactionQualifier != null && !cardTransactionQualifier.equals("")
                && (0x80 & Hex.fromString(cardTransactionQualifier)[0]) == 0x80)

                || (terminalVerificationResult != null && !terminalVerificationResult.equals("")
                && (0x04 & Hex.fromString(terminalVerificationResult)[2]) == 0x04)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the online PIN command from the amount, currency, timeout and application label,
     * sends it, and maps the reply; on success it sets the online-PIN flag that processCryptoData
     * reads.
     */
    public TransactionStartDriverResult prepareOnlinePinCommand(TransactionStartDriverResult emvTransactionResponse,
                                                                final TransactionStartDriverParam emvTransactionStartParam, String timeout) {
        String numzeroForAmount = "";
        long mainAmount = 0;
        byte[] response;
        // The template is saved before sending because mapping the PIN reply can replace it, and
        // processCryptoData needs the template from the Gen AC reply.
        final String startTxnTemplate = emvTransactionResponse.getResponseTemplate();
        // The amount is parsed as an int, so it must be a decimal string within int range; the
        // padding below turns "1234" into "000000001234".
        mainAmount = Integer.parseInt(emvTransactionStartParam.getTotalTransactionAmount());
        // Left-pad the amount with zeros to 12 digits
        final int diffForAmount = 12 - String.valueOf(mainAmount).length();
        for (int i = 0; i < diffForAmount; i++) {
            numzeroForAmount = numzeroForAmount + "0";
        }
        String amountNumeric = numzeroForAmount + mainAmount;
        // An int has at most ten digits, so the padded amount is always 12 characters and the
        // length byte is always 6.
        final String amountLength = Hex.byteToString(amountNumeric.length() / 2);
        String currencyCode = emvTransactionStartParam.getTransactionCurrencyCode();
        // A three-digit currency code gets one leading zero, so "840" becomes "0840"; codes of
        // other lengths are used as they are.
        if (currencyCode != null && !currencyCode.equals("") && currencyCode.length() == 3) {
            currencyCode = "0" + currencyCode;
        }
        final StringBuilder message = new StringBuilder();
        // The amount tag is written by hand with its length byte, while the other tags go through
        // addTagLength.
        message.append("DFDF17").append(amountLength).append(amountNumeric);
        message.append(CommandPreparationUtility.addTagLength("DFDF24", currencyCode));
        message.append(CommandPreparationUtility.addTagLength("DFA219", "01"));
        message.append(CommandPreparationUtility.addTagLength("DFEC05", "00"));
        message.append(CommandPreparationUtility.addTagLength("DFA20E", Hex.byteToString(Integer.parseInt(timeout) / 1000)));
        message.append(CommandPreparationUtility.addTagLength("DFA217", "2C"));
        final String applicationLabel = Hex.stringToHex(emvTransactionResponse.getApplicationLabel());
        message.append(CommandPreparationUtility.addTagLength("DFED02", applicationLabel));
        // Each wrapping step is followed by computeDataLength before the next layer is added, and
        // the LRC is computed last over the full bytes; changing this order changes the bytes
        // sent.
        CommandPreparationUtility.computeDataLength(message);
        CommandPreparationUtility.addTemplate(message, "E0", null);
        CommandPreparationUtility.computeDataLength(message);
        CommandPreparationUtility.addAdditionalFields(message, "DE", "D6", "02", "00");
        CommandPreparationUtility.computeDataLength(message);
        CommandPreparationUtility.appendPrologue(message);
        final byte[] finalCommand = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(message.toString()));
        LOGGER.info("CMD_REQ", () -> "Online Pin ", () -> Hex.toString(finalCommand));
        // The send waits the same number of milliseconds as the timeout string; no reply returns
        // the result without changes.
        response = pedConnection.sendRecieve(Integer.parseInt(timeout), finalCommand, "");
        if (response != null && response.length != 0) {
            LOGGER.info("CMD_RES", () -> "Online Pin ", () -> Hex.toString(response));
            final Map<String, String> parseResponseMap = vipaResponseParser.parseResponse(response);
            emvTransactionResponse = vipaResponseHandler.mapTransactionDataToObject(parseResponseMap, response, emvTransactionResponse);
            // On SUCCESS the saved template is put back, so processCryptoData decides on the Gen
            // AC template rather than on the PIN reply.
            if (emvTransactionResponse.getSuccessfulResponse() != null && emvTransactionResponse.getSuccessfulResponse().equals(ResponseCodes.SUCCESS)) {
                emvTransactionResponse.setOnlinePin(true);
                if (startTxnTemplate != null) {
                    emvTransactionResponse.setResponseTemplate(startTxnTemplate);
                }
            } else if (emvTransactionResponse.getTimeOutStatus() != null && !emvTransactionResponse.getTimeOutStatus().equals("")) {
                emvTransactionResponse.setSuccessfulResponse(null);
                switch (emvTransactionResponse.getTimeOutStatus()) {
                    case "02":
                        vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
                        vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                        VipaStaticCommands.abortCommand(pedConnection, 0x03);
                        emvTransactionResponse.setErrorCode(ResponseCodes.ERROR_TIMEOUT);
                        return emvTransactionResponse;
                    case "14":
                        emvTransactionResponse.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED);
                        return emvTransactionResponse;
                    case "15":
                        emvTransactionResponse.setErrorCode(ResponseCodes.ERROR_BYPASS);
                        return emvTransactionResponse;
                    default:
                        emvTransactionResponse.setErrorCode(ResponseCodes.FAILURE);
                }
            } else if (emvTransactionResponse.getErrorResponse() != null && emvTransactionResponse.getErrorResponse().equals("9F41")) {
                VipaStaticCommands.abortCommand(pedConnection, 0x03);
                vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                emvTransactionResponse.setSuccessfulResponse(null);
                emvTransactionResponse.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED_OR_TIMEOUT);
            }
        }
        return emvTransactionResponse;
    }
}

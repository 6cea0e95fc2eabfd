/*
 * Runs one card read on a payment terminal's reader and records the outcome on a
 * TransactionStartDriverResult, choosing among contactless, chip, swipe and keyed entry.
 * startCtlsRead checks the reader first. Depending on the card status and the amount, it runs a
 * chip read, a contactless transaction or a swipe, or it flags fallback, fall-forward or
 * contact-only. startContactRead, handleFallback and handleCtlsFallForward carry on from what the
 * result and the parameter then hold. All device traffic uses the one PedConnection: commands go
 * through VipaCommands, StartTransaction and StartCtlsTransaction, and reader messages arrive
 * through receive with a 30000 ms wait and are parsed by parseResponse. The card statuses "0300",
 * "0005"/"0007", "0100" and "0001" pick the next step, and cancel, timeout and refused fallback
 * are reported as error codes on the result.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.MessageBundle;
import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.PosEntryModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.common.wpkenum.TerminalDecision;
import com.torbetix.wpk.common.wpkenum.TransactionProcessedStatus;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.driver.CardDataReader;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.KeyedTransactionCommand;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaStaticCommands;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardDataReaderVipaImpl extends CardDataReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(CardDataReaderVipaImpl.class);
    /**
     * The one connection that carries every command sent and every reader message received; each
     * helper built in the constructor is given this same connection.
     */
    final private PedConnection pedConnection;
    private final MessageBundle messageBundle;
    private final VipaCommands vipaCommands;
    /**
     * Copies parsed response fields onto a result; every parseResponse call goes through this one
     * instance.
     */
    private final VipaResponseHandler vipaResponseHandler;
    /**
     * Card statuses that the default case of handleCtlsFallForward treats as a reason to fall back
     * to contact; only the keys are used.
     */
    private final Map<String, String> fallBackTagsMap;
    /**
     * Contactless error responses that count as fall-forward; checkForCtlsFallForward only tests
     * whether a response is a key.
     */
    private final Map<String, String> fallForwardTagsMap;
    /**
     * Used by reInitilizeCtlsTransaction to restart contactless, whereas startCtlsRead creates its
     * own instance for each read.
     */
    private final StartCtlsTransaction startCtlsTransaction;

    /**
     * Wrong inserts counted by handleFallback: counts 1 and 2 are retried and the third starts
     * chip-to-swipe fallback. Nothing in this class resets it, so it keeps counting across reads
     * on the same instance.
     */
    private int invalidInsertCounter = 0;
    /**
     * Wrong swipes counted by handleFallback, with the same limit of 3; it goes back to 0 only
     * when a chip-to-swipe fallback starts.
     */
    private int invalidSwipeCounter = 0;
    private boolean isInvalidInsertCounter = false;
    private boolean isInvalidSwipeCounter = false;
    private List<String> fallForwardTags = new ArrayList<String>();
    private List<String> fallBackTags = new ArrayList<String>();

    /**
     * Set in handleFallback or performChipRead once a chip-to-swipe fallback has happened, and
     * never cleared in this class. While it is set, a third wrong swipe ends in multilevel
     * fallback instead of keyed entry, and ICC-coded swipes are accepted.
     */
    private boolean isOneLevelFallBack = false;
    /**
     * Runs chip reads, online PIN and crypto processing for performChipRead,
     * processSwipeTransaction and the swipe path.
     */
    private StartTransaction startTransaction = null;

    /**
     * Both tag maps are filled here, before any read method can consult them.
     */
    public CardDataReaderVipaImpl(final PedConnection pedConnection, final TerminalInfo terminalInfo) {
        this.pedConnection = pedConnection;
        this.messageBundle = terminalInfo.getMessageBundle();
        this.vipaCommands = new VipaCommands(pedConnection);
        this.vipaResponseHandler = new VipaResponseHandler();
        this.startCtlsTransaction = new StartCtlsTransaction(pedConnection);
        fallBackTagsMap = new HashMap<String, String>();
        fallForwardTagsMap = new HashMap<String, String>();
        loadFallBackTagMap();
        laodFallForwardTagMap();
        startTransaction = new StartTransaction(pedConnection);
    }

    /**
     * Starts a read by asking the reader for its card status. A chip card already inserted goes
     * straight to performChipRead and a wrong insert is flagged for fallback. Otherwise a
     * contactless transaction starts, unless the amount reaches the overall contactless limit. The
     * returned result may be a different object from the one passed in, because the chip and
     * contactless helpers return their own, so callers must use the return value.
     */
    @Loggable
    @Override
    protected TransactionStartDriverResult startCtlsRead(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult,
                                                         final MessageCallback messageCallback) {
        String cardStatus = null;
        boolean isFallback = false;
        boolean isCtlsFallForward = false;

        // The status read here picks the branch: CHIP_INSERTED, WRONG_INSERTED, or anything else,
        // which goes on to contactless.
        CardStatusValues cardStatusValue = vipaCommands.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0);
        if (CardStatusValues.CHIP_INSERTED.equals(cardStatusValue)) {
            cardDataReaderParam.setContactlessMode(false);
            cardDataReaderResult.setContactlessMode(false);
            messageCallback.sendNotification(WpkNotification.PROCESSING_CHIP_TRANSACTION);
            cardDataReaderResult = performChipRead(cardDataReaderParam, cardDataReaderResult, messageCallback);
            // The chip status code is written after performChipRead returns, so it replaces any
            // status the chip read left on the result.
            cardDataReaderResult.setCardStatusInformation("0300");

        } else if (CardStatusValues.WRONG_INSERTED.equals(cardStatusValue)) {
            // No retry happens here; handleFallback treats "0100" as a wrong insert and does the
            // counting.
            cardDataReaderResult.setCardStatusInformation("0100");
            cardDataReaderResult.setFallback(true);

        } else {
            // Over the limit, the contactless reader is never enabled and the result comes back
            // untouched. The contact-only flag on the parameter is what makes startContactRead do
            // its work.
            if (checkOverallCtlsLimit(cardDataReaderParam)) {
                cardDataReaderParam.setPemContactOnly(true);
                return cardDataReaderResult;
            }
            vipaCommands.enableDeviceReader(DeviceReaderModes.CONTACTLESS);
            final StartCtlsTransaction startCtlsTransaction = new StartCtlsTransaction(pedConnection);
            cardDataReaderResult = startCtlsTransaction.processCtlsTransaction(cardDataReaderParam, messageCallback);
            // processCtlsTransaction may return null; every check below is then skipped and this
            // method returns null.
            if (cardDataReaderResult != null) {
                final String template = cardDataReaderResult.getResponseTemplate();
                final String applicationPan = cardDataReaderResult.getApplicationPrimaryAccountNumber();
                LOGGER.debug("PRINT_FIELD", () -> "template", () -> template);
                // An E5 template with no PAN, null or empty, ends the read with ERROR_TEMPLATE_E5
                // and a TRANSACTION CANCELLED message, before cancel or timeout are checked.
                if (template != null && template.equals("E5") && (applicationPan == null || applicationPan.equals(""))) {
                    cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TEMPLATE_E5);
                    messageCallback.sendNotification(WpkNotification.GETTING_E5_TEMPLATE_CANCELLING_TRANSACTION);
                    LOGGER.error("PAN_NOT_RECEIVED", () -> template);
                    vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("R_txn_Cancelled", "TRANSACTION CANCELLED"), 3, true));

                    return cardDataReaderResult;
                }
                // Cancel and contactless timeout each abort the command, turn the readers off and
                // set the error code themselves, so all that is left here is to return.
                if (isCancelButtonPressed(cardDataReaderResult)) {

                    return cardDataReaderResult;
                }
                if (isTimeoutOccured(cardDataReaderResult, messageCallback)) {

                    return cardDataReaderResult;
                }

                // A fall-forward error response is only flagged here; handleCtlsFallForward later
                // acts on the same error response.
                isCtlsFallForward = checkForCtlsFallForward(cardDataReaderResult);
                if (isCtlsFallForward) {
                    cardDataReaderResult.setCtlsFallforward(true);
                    return cardDataReaderResult;
                }
                cardStatus = cardDataReaderResult.getCardStatusInformation();
                final String finalCardStatus = cardStatus;
                LOGGER.info("CARD_STATUS", () -> finalCardStatus);
                if (cardStatus != null) {
                    // Only "0100" and "0001" count as fallback. A null status leaves isFallback
                    // false and leads to the contactless branch at the end.
                    isFallback = checkIfFallBack(cardStatus);
                }

                // checkIfFallBack is checked first, so a wrong insert or wrong swipe never reaches
                // isServiceCodeForIcc. A swipe of a card with an ICC service code also goes to
                // fallback; a contactless read (no card status) is not checked for one.
                if (isFallback || cardStatus != null && isServiceCodeForIcc(cardDataReaderResult)) {
                    // Contactless is turned off and the default reader enabled again, so the
                    // contact reader is ready before the fallback flag is returned.
                    stopCtlsAndEnableCardReader();
                    cardDataReaderResult.setFallback(true);

                } else if (cardStatus != null) {
                    // A chip seen during the contactless wait switches both the parameter and the
                    // result to contact mode. The chip is not read here; chipReadRequired is set
                    // instead. A status other than those listed leaves the result as parsed.
                    if (cardStatus.equals("0300")) {
                            cardDataReaderParam.setContactlessMode(false);
                            cardDataReaderResult.setContactlessMode(false);
                            cardDataReaderResult.setChipReadRequired(true);

                        } else if (cardStatus.equals("0005") ||
                                cardStatus.equals("0007")) {

                            // isServiceCodeForIcc ran in the condition above, so the PAN and
                            // service code that processSwipeTransaction reads are already on the
                            // result.
                            cardDataReaderResult = processSwipeTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);

                    }
                } else {
                    cardDataReaderResult.setContactlessMode(true);
                }
            }
        }
        return cardDataReaderResult;
    }


    /**
     * Finishes a magnetic-stripe read. It turns contactless off, adds the track 2 start marker,
     * sets swipe entry mode with no terminal decision and shows SWIPED OK. For transaction type 0
     * with online PIN support, it may also run an online PIN step.
     */
    private TransactionStartDriverResult processSwipeTransaction(TransactionStartDriverResult cardDataReaderResult, TransactionStartDriverParam cardDataReaderParam,
                                                                 MessageCallback messageCallback) {
        vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
        checkTrack2DataforSwipe(cardDataReaderResult);
        cardDataReaderResult.setPosEntryMode(PosEntryModes.CONTACT_SWIPE.getPosEntryMode());
        cardDataReaderResult.setTerminalDecision(TerminalDecision.NOT_APPLICABLE);
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("swipedOk", "SWIPED OK"), 3, true));
        messageCallback.sendNotification(WpkNotification.SWIPED_PLEASE_WAIT);

        if (cardDataReaderParam.getTransactionType() != null && !cardDataReaderParam.getTransactionType().equals("")) {
            // The transaction type must be numeric: "00" parses to 0, and a non-numeric value
            // throws NumberFormatException.
            int transactionType = Integer.parseInt(cardDataReaderParam.getTransactionType());
            // Online PIN needs all three: a service code (isServiceCodeForIcc stores it from track
            // 2), transaction type 0, and online PIN support on the parameter.
            if (cardDataReaderResult.getServiceCode() != null && (transactionType == 0) && cardDataReaderParam.isOnlinePinSupported()) {
                getCardDetailsForOnlinePin(cardDataReaderResult, messageCallback);
                // The issuer code comes from the dataset found by PAN. With no dataset it stays as
                // it was, and while it is null online PIN is skipped. Issuer code "012" never gets
                // online PIN here.
                if (cardDataReaderResult.getCardIssuerCode() != null) {
                    if (!cardDataReaderResult.getCardIssuerCode().equals("012")) {
                        // The stored service code is six hex characters, which give three bytes.
                        // For "323030" the third byte is 0x30, which gives digit 0 and so online
                        // PIN.
                        if (checkServiceCodeIfOnlinePin(Hex.fromString(cardDataReaderResult.getServiceCode()))) {
                            cardDataReaderResult = startTransaction.processOnlinePinTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);
                            // If the online PIN exchange does not verify, the result is returned
                            // at once and the track 2 log line below is skipped.
                            if (!startTransaction.verifyOnlineCommandResponse(cardDataReaderResult)) {
                                return cardDataReaderResult;
                            }

                        }
                    }
                }
            }

        }
        final TransactionStartDriverResult finalCardDataReaderResult = cardDataReaderResult;
        // Only whether track 2 is present is logged; its content is replaced by "****".
        LOGGER.debug("PRINT_FIELD", () -> "track2 equivalent data",
                () -> finalCardDataReaderResult.getTrack2Data() == null ? null : "****");
        return cardDataReaderResult;
    }

    /**
     * Copies the issuer name and code from the ISSUER dataset that the callback finds for the PAN.
     * One non-null field is enough to copy both, so the other may be set to null. With no dataset
     * nothing changes.
     */
    private void getCardDetailsForOnlinePin(TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        Dataset dataset = messageCallback.getDataset(cardDataReaderResult.getApplicationPrimaryAccountNumber(), DatasetType.ISSUER);
        if (dataset != null) {
            if (dataset.getIssuerDataset().getName() != null || dataset.getIssuerDataset().getCode() != null) {
                cardDataReaderResult.setApplicationLabel(dataset.getIssuerDataset().getName());
                cardDataReaderResult.setCardIssuerCode(dataset.getIssuerDataset().getCode());
            }
        }

    }


    /**
     * Returns false, which lets contactless go ahead, whenever the amount or the limit is missing.
     */
    private boolean checkOverallCtlsLimit(final TransactionStartDriverParam cardDataReaderParam) {
        boolean result = false;
        if (cardDataReaderParam.getTotalTransactionAmount() != null && cardDataReaderParam.getOverAllContactLessTxnLimit() != null) {
            // The total is parsed as an int and divided by 100.0, which keeps the cents. For
            // example, "12551" gives 125.51. Against a limit of "125.50" that is 125.51 >= 125.5,
            // so the read becomes contact only. A non-numeric value throws
            // NumberFormatException.
            double amount = Integer.parseInt(cardDataReaderParam.getTotalTransactionAmount()) / 100.0;
            double overallCtlsLimit = Double.parseDouble(cardDataReaderParam.getOverAllContactLessTxnLimit());
            if (amount >= overallCtlsLimit) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Checks the keyboard status parsed from the last response. On "1B" it aborts the pending
     * command, turns off the contactless reader and the chip and stripe readers, sets
     * ERROR_CANCEL_PRESSED, clears the successful response and returns true. Every caller returns
     * at once when it is true.
     */
    private boolean isCancelButtonPressed(TransactionStartDriverResult cardDataReaderResult) {

        String cancelButtonResponse = cardDataReaderResult.getKeyboardStatus();
        if (cancelButtonResponse != null && cancelButtonResponse.equals("1B")) {
            LOGGER.info("CANCEL_PRESSED");
            cardDataReaderResult.setSuccessfulResponse(null);
            VipaStaticCommands.abortCommand(pedConnection, 3);
            vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
            vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
            cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_CANCEL_PRESSED);
            return true;
        }
        return false;
    }

    /**
     * A null error response is not a key in the HashMap, so it gives false.
     */
    private boolean checkForCtlsFallForward(TransactionStartDriverResult cardDataReaderResult) {
        boolean isFallFallward = false;
        String fallForwardResponse = cardDataReaderResult.getErrorResponse();

        if (fallForwardTagsMap.containsKey(fallForwardResponse)) {
            LOGGER.info("FALL_FORWARD");
            isFallFallward = true;
        }
        return isFallFallward;
    }


    /**
     * Does nothing unless the contact-only flag is set on the parameter, as startCtlsRead does
     * when the amount reaches the contactless limit. It then checks for a chip already inserted.
     * If there is none, it prompts INSERT/SWIPE CARD and waits for the reader to report a card.
     */
    @Loggable
    @Override
    protected TransactionStartDriverResult startContactRead(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult,
                                                            final MessageCallback messageCallback) {
        String cardStatus = null;
        byte[] response = null;
        if (cardDataReaderParam.isPemContactOnly()) {
            CardStatusValues cardStatusValues = vipaCommands.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0);
            if (CardStatusValues.CHIP_INSERTED.equals(cardStatusValues)) {
                cardDataReaderResult.setChipReadRequired(true);
                cardDataReaderResult.setCardStatusInformation("0300");
            } else {
                vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 0, true),
                        new DisplayMessageDriverParam(messageBundle.getMessage("insertSwipeCard", "INSERT/SWIPE CARD"), 3, true));
                messageCallback.sendNotification(WpkNotification.INSERT_SWIPE_CARD);

                // Each receive waits up to 30000 ms. Responses matching the enter or clear key
                // patterns are dropped and the wait starts again, so repeated key presses can keep
                // this loop going past 30 seconds.
                do {
                    response = pedConnection.receive(30000L);
                }
                while (isEnterClearButtonPressed(Hex.toString(response)));
                // A null or empty response means nothing arrived in time and is handled as a
                // timeout.
                if (response != null && response.length > 0) {

                    final byte[] responseData = response;
                    LOGGER.info("READ_PORT", () -> responseData.length + " bytes");
                    cardDataReaderResult = parseResponse(response, cardDataReaderResult);
                    if (isCancelButtonPressed(cardDataReaderResult)) {

                        return cardDataReaderResult;
                    } else {
                        cardStatus = cardDataReaderResult.getCardStatusInformation();
                        if (cardStatus != null) {
                            // "0300" only sets chipReadRequired. A swipe whose service code starts
                            // with 2 or 6 goes to fallback instead of being processed. "0001" and
                            // "0100" go to fallback, and any other status leaves the result as
                            // parsed.
                            switch (cardStatus) {
                                case "0300":
                                    cardDataReaderResult.setChipReadRequired(true);
                                    break;
                                case "0005":
                                case "0007":
                                    if (isServiceCodeForIcc(cardDataReaderResult)) {
                                        cardDataReaderResult.setFallback(true);
                                    } else {
                                        cardDataReaderResult = processSwipeTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);
                                    }
                                    break;
                                case "0001":
                                case "0100":
                                    cardDataReaderResult.setFallback(true);
                                    break;
                            }

                        }
                    }
                } else {
                    handleTimeout(cardDataReaderResult);
                }
            }
        }
        return cardDataReaderResult;
    }

    /**
     * Ends a contact read that got no response: it aborts the pending command, turns off the chip
     * and stripe readers and sets ERROR_TIMEOUT_OCCURED. The contactless reader is left as it is,
     * unlike in isTimeoutOccured.
     */
    private void handleTimeout(TransactionStartDriverResult cardDataReaderResult) {
        LOGGER.info("TIMEOUT_OCCURRED");
        VipaStaticCommands.abortCommand(pedConnection, 3);
        vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
        cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
        cardDataReaderResult.setSuccessfulResponse(null);
    }


    /**
     * Acts on the card status just parsed: it asks for another card, falls back a level, or
     * finishes the read. Each retry goes through getDataFromPortAndWait, which calls this method
     * again on the next response, so a retry sequence is a chain of nested calls sharing the
     * instance counters. For example, three wrong inserts give retries at counts 1 and 2 and
     * chip-to-swipe fallback at 3. Three wrong swipes after that end with
     * MULTILEVEL_FALLBACK_NOT_ALLOWED.
     */
    @Loggable
    @Override
    protected TransactionStartDriverResult handleFallback(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, final MessageCallback messageCallback) {
        final TransactionStartDriverResult statusResult = cardDataReaderResult;
        LOGGER.info("CARD_STATUS", () -> statusResult.getCardStatusInformation());
        // A response with no card status gets only the cancel check.
        if (cardDataReaderResult.getCardStatusInformation() != null) {
            switch (cardDataReaderResult.getCardStatusInformation()) {
                case "0300":
                    cardDataReaderResult.setChipReadRequired(true);
                    break;

                case "0100":
                    LOGGER.info("WRONG_CARD_INSERTED");
                    invalidInsertCounter++;
                    LOGGER.info("PRINT_FIELD", () -> "invalidInsertCounter", () -> invalidInsertCounter);
                    LOGGER.info("PRINT_FIELD", () -> "invalidSwipeCounter", () -> invalidSwipeCounter);
                    if (invalidInsertCounter < 3) {
                        cardDataReaderResult = handleInvalidCardInserted(cardDataReaderParam, cardDataReaderResult, messageCallback);

                    } else {
                        // From here the read is a one-level fallback. The swipe counter restarts
                        // at 0, so the swipe gets its own three tries.
                        isOneLevelFallBack = true;
                        cardDataReaderResult.setTransactionProcessedStatus(TransactionProcessedStatus.CHIP_TO_SWIPE_FALLBACK);
                        invalidSwipeCounter = 0;
                        processSwipeFallback(cardDataReaderParam, cardDataReaderResult, messageCallback);

                    }
                    break;

                case "0001":
                    LOGGER.info("WRONG_SWIPE");
                    // As with inserts, the first two wrong swipes are retried and the third
                    // decides what comes next.
                    invalidSwipeCounter++;
                    LOGGER.info("PRINT_FIELD", () -> "invalidInsertCounter", () -> invalidInsertCounter);
                    LOGGER.info("PRINT_FIELD", () -> "invalidSwipeCounter", () -> invalidSwipeCounter);
                    if (invalidSwipeCounter < 3) {
                        LOGGER.info("PRINT_FIELD", () -> "invalidSwipeCounter", () -> invalidSwipeCounter);
                        cardDataReaderResult = handleInvalidSwipe(cardDataReaderParam, cardDataReaderResult, messageCallback);
                    } else {
                        LOGGER.info("PRINT_FIELD", () -> "invalidInsertCounter", () -> invalidInsertCounter);
                        // After a chip-to-swipe fallback, failing the swipe as well ends the read
                        // instead of falling back a second time.
                        if (isOneLevelFallBack) {
                            handleMultiLevelFallback(cardDataReaderParam, cardDataReaderResult, messageCallback);
                        } else {
                            // With no earlier chip fallback, the third wrong swipe goes to keyed
                            // entry. If the parameter marks swipe fallback as not allowed, the
                            // read is cancelled with SWIPE_FALLBACK_NOT_ALLOWED after a 2000 ms
                            // pause instead.
                            if (cardDataReaderParam.isSwipeFallBackNotAllowed()) {
                                cardDataReaderResult.setErrorCode(ResponseCodes.SWIPE_FALLBACK_NOT_ALLOWED);
                                messageCallback.sendNotification(WpkNotification.SWIPE_FALLBACK_NOT_ALLOWED_CANCELLING_TRANSACTION);
                                LOGGER.info("SWIPE_FALLBACK_NOT_ALLOWED");
                                vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("R_txn_Cancelled", "TRANSACTION CANCELLED"), 3, true));
                                KernelUtility.delay(2000);
                            } else {
                                // The chip and stripe readers are turned off before keyed entry.
                                // The keyed result replaces the current one before the status is
                                // set on it.
                                vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                                cardDataReaderResult = processKeyedTransaction(cardDataReaderParam, cardDataReaderResult, messageCallback);
                                cardDataReaderResult.setTransactionProcessedStatus(TransactionProcessedStatus.SWIPE_TO_KEYED_FALLBACK);
                                final TransactionStartDriverResult keyedResult = cardDataReaderResult;
                                LOGGER.info("PRINT_FIELD", () -> "POS Entry MOde", () -> keyedResult.getPosEntryMode());
                            }
                        }
                    }
                    break;

                case "0005":
                case "0007":
                    // isServiceCodeForIcc is evaluated first in both branches, so the PAN and
                    // service code are on the result either way. An ICC-coded swipe is sent back
                    // to the chip only while no chip-to-swipe fallback has happened.
                    if (isServiceCodeForIcc(cardDataReaderResult) && !isOneLevelFallBack) {
                        cardDataReaderResult = handleIccTransaction(cardDataReaderParam, cardDataReaderResult, messageCallback);
                    } else {
                        cardDataReaderResult = processSwipeTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);

                    }
                    break;
                default:
                    partialRead();
                    break;
            }
        } else {
            // With no card status, only the cancel check runs; the same object is returned below,
            // so its return value is not needed.
            handleErrorResponse(cardDataReaderResult);

        }
        final TransactionStartDriverResult fallbackResult = cardDataReaderResult;
        LOGGER.info("PRINT_OBJECT", () -> fallbackResult);

        final TransactionStartDriverResult posEntryResult = cardDataReaderResult;
        LOGGER.info("PRINT_FIELD", () -> "POS Entry MOde", () -> posEntryResult.getPosEntryMode());
        return cardDataReaderResult;
    }

    private TransactionStartDriverResult handleErrorResponse(TransactionStartDriverResult cardDataReaderResult) {
        if (isCancelButtonPressed(cardDataReaderResult)) {
            return cardDataReaderResult;
        }
        return cardDataReaderResult;
    }

    private void partialRead() {

    }

    /**
     * Switches to manual entry. It notifies the callback, shows a prompt, flags the parameter as
     * keyed and lets KeyedTransactionCommand collect the card details. The result that command
     * returns replaces the one passed in, and only the keyed POS entry mode is added here.
     */
    @Loggable
    private TransactionStartDriverResult processKeyedTransaction(TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult,
                                                                 final MessageCallback messageCallback) {
        messageCallback.sendNotification(WpkNotification.PROCESSING_KEYED_TRANSACTION);
        vipaCommands.displayMessages(new DisplayMessageDriverParam("Perform Keyed transaction", 3, true));
        final KeyedTransactionCommand keyedTransaction = new KeyedTransactionCommand(pedConnection);
        cardDataReaderParam.setKeyedIndicator(true);
        cardDataReaderResult = keyedTransaction.getKeyedTransactionDetails(cardDataReaderParam, messageCallback);
        cardDataReaderResult.setPosEntryMode(PosEntryModes.POS_ENTRY_MODE_KEYED.getPosEntryMode());

        return cardDataReaderResult;
    }

    /**
     * Ends the read when a second fallback would be needed. It shows the refusal for 1000 ms,
     * clears the successful response, sets MULTILEVEL_FALLBACK_NOT_ALLOWED, blanks the display
     * line and notifies the callback.
     */
    @Loggable
    private void handleMultiLevelFallback(TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        vipaCommands.displayMessages(new DisplayMessageDriverParam("Multilevel fallback", 2, true),
                new DisplayMessageDriverParam("Not Allowed", 2, true));
        KernelUtility.delay(1000);
        cardDataReaderResult.setSuccessfulResponse(null);
        cardDataReaderResult.setErrorCode(ResponseCodes.MULTILEVEL_FALLBACK_NOT_ALLOWED);
        vipaCommands.displayMessages(new DisplayMessageDriverParam("", 2, true));
        messageCallback.sendNotification(WpkNotification.MULTILEVEL_FALLBACK_NOT_ALLOWED_CANCELLING_TRANSACTION);
    }


    /**
     * Prompts again after a wrong swipe and waits for the next read, which goes back through
     * handleFallback. After a chip-to-swipe fallback the prompt asks for a swipe only; otherwise
     * insert or swipe is offered. It is only called with counts 1 and 2, one for each notification
     * below.
     */
    @Loggable
    private TransactionStartDriverResult handleInvalidSwipe(TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        if (isOneLevelFallBack) {
            displaySwipeCardError();
        } else {
            displayInsertSwipeCardMessage();
        }
        if (invalidSwipeCounter == 1) {
            messageCallback.sendNotification(WpkNotification.REINSERT_OR_SWIPECARD_TRY01);
        } else if (invalidSwipeCounter == 2) {
            messageCallback.sendNotification(WpkNotification.REINSERT_OR_SWIPECARD_TRY02);
        }

        KernelUtility.delay(500);
        cardDataReaderResult = getDataFromPortAndWait(cardDataReaderParam, cardDataReaderResult, messageCallback);

        return cardDataReaderResult;
    }

    /**
     * Shows the misread prompt with the swipe count appended, so the default text for the second
     * wrong swipe reads "Swipe Card Again 2". The prompt is held for 1000 ms.
     */
    private void displaySwipeCardError() {
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 0, true),
                new DisplayMessageDriverParam(messageBundle.getMessage("misread1", "Card Error"), 1, true),
                new DisplayMessageDriverParam(messageBundle.getMessage("misread2", "Swipe Card Again ") + invalidSwipeCounter, 2, true));
        KernelUtility.delay(1000);
    }

    /**
     * Parses a raw reader response into a tag map, lets VipaResponseHandler copy its fields onto
     * the result, and returns what the handler returns. A fresh parser is made for each call, and
     * the card status is read back from the map only for logging.
     */
    private TransactionStartDriverResult parseResponse(final byte[] response, TransactionStartDriverResult cardDataReaderResult) {
        final VipaResponseParser commandResponseParser = new VipaResponseParser();
        String cardStatus = null;
        final Map<String, String> parseResponseMap = commandResponseParser.parseResponse(response);
        cardDataReaderResult = vipaResponseHandler.mapTransactionDataToObject(parseResponseMap, response, cardDataReaderResult);
        cardStatus = parseResponseMap.get(VipaResponseHandler.CARD_STATUS);
        final String finalCardStatus = cardStatus;
        LOGGER.info("CARD_STATUS", () -> finalCardStatus);

        return cardDataReaderResult;
    }

    /**
     * Handles the first and second wrong inserts. It asks for the card to be removed and waits for
     * the next reader message. Unless cancel was pressed, it then prompts for insert or swipe and
     * waits for a read, which handleFallback evaluates again.
     */
    @Loggable
    private TransactionStartDriverResult handleInvalidCardInserted(TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        cardDataReaderResult = displayRemoveCardMessage(cardDataReaderResult, messageCallback);
        if (isCancelButtonPressed(cardDataReaderResult)) {
            return cardDataReaderResult;
        } else {
            displayInsertSwipeCardMessage();
            if (invalidInsertCounter == 1) {
                messageCallback.sendNotification(WpkNotification.REINSERT_OR_SWIPECARD_TRY01);
            }

            if (invalidInsertCounter == 2) {
                messageCallback.sendNotification(WpkNotification.REINSERT_OR_SWIPECARD_TRY02);
            }

            cardDataReaderResult = getDataFromPortAndWait(cardDataReaderParam, cardDataReaderResult, messageCallback);

        }
        return cardDataReaderResult;
    }

    /**
     * Moves a failed chip read to the magnetic stripe. One response is read first while USE MAG
     * STRIPE is shown, so a cancel pressed then ends the read. After that the chip reader is
     * turned off and a swipe is awaited, which handleFallback evaluates.
     */
    @Loggable
    private TransactionStartDriverResult processSwipeFallback(TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 0, true),
                new DisplayMessageDriverParam("USE MAG STRIPE", 3, true));
        vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
        // Clearing the status keeps the status that caused the fallback off the result if the next
        // response carries none.
        cardDataReaderResult.setCardStatusInformation(null);
        cardDataReaderResult = getDataFromPort(cardDataReaderResult);
        if (isCancelButtonPressed(cardDataReaderResult)) {
            return cardDataReaderResult;
        } else {
            vipaCommands.disableDeviceReader(DeviceReaderModes.CHIP);
            vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 0, true),
                    new DisplayMessageDriverParam(messageBundle.getMessage("SWIPE_CARD", "SWIPE CARD"), 3, true));
            messageCallback.sendNotification(WpkNotification.SWIPE_CARD);
            cardDataReaderResult = getDataFromPortAndWait(cardDataReaderParam, cardDataReaderResult, messageCallback);
        }
        return cardDataReaderResult;
    }


    /**
     * Waits for the next card read, skipping enter/clear key presses, and evaluates the card status again.
     */
    @Loggable
    private TransactionStartDriverResult getDataFromPortAndWait(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, final MessageCallback messageCallback) {
        // If this response sets no status, handleFallback takes its no-status path instead of
        // handling the previous read's status again.
        cardDataReaderResult.setCardStatusInformation(null);
        byte[] response;
        do {
            response = pedConnection.receive(30000L);
        } while (isEnterClearButtonPressed(Hex.toString(response)));
        // An empty array counts as a timeout, the same as null.
        if (response != null && response.length != 0) {
            final byte[] responseData = response;
            LOGGER.info("READ_PORT", () -> responseData.length + " bytes");
            cardDataReaderResult = parseResponse(response, cardDataReaderResult);
            cardDataReaderResult = handleFallback(cardDataReaderParam, cardDataReaderResult, messageCallback);

        } else {
            handleTimeout(cardDataReaderResult);

        }
        return cardDataReaderResult;
    }

    /**
     * The same wait as getDataFromPortAndWait without the handleFallback step;
     * handleIccTransaction runs that step itself right after.
     */
    @Loggable
    private TransactionStartDriverResult getResponseFromPortAndWait(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, final MessageCallback messageCallback) {
        byte[] response = null;
        cardDataReaderResult.setCardStatusInformation(null);
        do {
            response = pedConnection.receive(30000L);
        } while (isEnterClearButtonPressed(Hex.toString(response)));
        if (response != null && response.length != 0) {
            final byte[] responseData = response;
            LOGGER.info("READ_PORT", () -> responseData.length + " bytes");
            cardDataReaderResult = parseResponse(response, cardDataReaderResult);
        } else {
            handleTimeout(cardDataReaderResult);

        }
        return cardDataReaderResult;
    }

    private void performContactTransaction() {


    }

    /**
     * Shows REMOVE CARD, notifies the callback, and returns after the next reader message, parsed
     * into the result, or after the 30000 ms wait ends with nothing.
     */
    @Loggable
    private TransactionStartDriverResult displayRemoveCardMessage(TransactionStartDriverResult transactionStartDriverResult, MessageCallback messageCallback) {
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 1, true),
                new DisplayMessageDriverParam(messageBundle.getMessage("removeCard", "REMOVE CARD"), 3, true));
        messageCallback.sendNotification(WpkNotification.REMOVE_CARD);
        transactionStartDriverResult = getDataFromPort(transactionStartDriverResult);
        return transactionStartDriverResult;
    }


    /**
     * Reads one reader message, skipping the enter and clear key patterns. Unlike the waiting
     * variants, a null response is not handled as a timeout and the result comes back unchanged,
     * while an empty array is still parsed.
     */
    private TransactionStartDriverResult getDataFromPort(TransactionStartDriverResult transactionStartDriverResult) {
        byte[] response = null;
        do {
            response = pedConnection.receive(30000L);
        } while (isEnterClearButtonPressed(Hex.toString(response)));
        if (response != null) {
            final byte[] responseData = response;
            LOGGER.info("READ_PORT", () -> responseData.length + " bytes");
            transactionStartDriverResult = parseResponse(response, transactionStartDriverResult);
        }

        return transactionStartDriverResult;
    }

    private void displayInsertSwipeCardMessage() {
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 1, true),
                new DisplayMessageDriverParam(messageBundle.getMessage("insertSwipeCard", "INSERT/SWIPE CARD"), 3, true));

    }

    /**
     * True only for the wrong-insert and wrong-swipe statuses; the successful statuses in
     * fallBackTagsMap do not count here.
     */
    private boolean checkIfFallBack(final String cardStatus) {
        boolean isFallback = false;
        if (cardStatus != null) {

            if (cardStatus.equals("0100") ||
                    cardStatus.equals("0001")) {
                isFallback = true;

            }
        }

        return isFallback;
    }

    /**
     * Turns contactless off and enables the default reader so that an insert or swipe can follow.
     * The card status that the enable command returns is ignored.
     */
    @Loggable
    private void stopCtlsAndEnableCardReader() {
        vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
        vipaCommands.enableReaderAndGetCardStatus(DeviceReaderModes.DEFAULT, 0);
    }

    /**
     * Reads the inserted chip card; an unsupported card falls back to the magnetic stripe.
     */
    @Loggable
    @Override
    protected TransactionStartDriverResult performChipRead(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult,
                                                           final MessageCallback messageCallback) {
        // processChipRead's result replaces the one passed in, so the checks below look at the
        // outcome of the chip read.
        cardDataReaderResult = startTransaction.processChipRead(cardDataReaderParam, cardDataReaderResult, messageCallback);
        messageCallback.sendNotification(WpkNotification.PROCESSING_CHIP_TRANSACTION);
        if (isCancelButtonPressed(cardDataReaderResult) ) {
            return cardDataReaderResult;
        }
        if (cardDataReaderResult.getErrorCode() != null && cardDataReaderResult.getErrorCode().toString() != null) {
            // The error code is matched by its string form. An ERROR_UNSUPPORTED_CARD chip read
            // starts chip-to-swipe fallback; any other error code is returned as it is.
            if (cardDataReaderResult.getErrorCode().toString().equals("ERROR_UNSUPPORTED_CARD")) {
                LOGGER.info("CARD_NOT_SUPPORTED");
                vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("cardNotSupported", "CARD NOT SUPPORTED"), 3, true));
                KernelUtility.delay(1000);
                isOneLevelFallBack = true;
                cardDataReaderResult.setTransactionProcessedStatus(TransactionProcessedStatus.CHIP_TO_SWIPE_FALLBACK);
                processSwipeFallback(cardDataReaderParam, cardDataReaderResult, messageCallback);
            }
        }

        return cardDataReaderResult;
    }


    /**
     * Acts on the contactless error response that checkForCtlsFallForward flagged. The codes
     * labelled BAD_CARD and UNSUPPORTED_CARD restart contactless. The chip codes wait for an
     * insert or swipe and mark fallback. Collision, retap and the like wait for the card again and
     * finish the contactless flow with online PIN and crypto data. Restarts re-enter this method
     * through reInitilizeCtlsTransaction or ctlsParseResponse, each round waiting on a new
     * response.
     */
    @Loggable
    @Override
    protected TransactionStartDriverResult handleCtlsFallForward(final TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult, final MessageCallback messageCallback) {

        String fallForwardResponse = cardDataReaderResult.getErrorResponse();
        final TransactionStartDriverResult statusResult = cardDataReaderResult;
        LOGGER.info("CARD_STATUS", () -> statusResult.getCardStatusInformation());
        final TransactionStartDriverResult errorResult = cardDataReaderResult;
        LOGGER.info("FALL_FORWARD", () -> errorResult.getErrorResponse());
        // A switch on a null String throws NullPointerException, so null becomes "" and reaches
        // the default case.
        if (fallForwardResponse == null) {
            fallForwardResponse = "";
        }
        byte[] response = null;
        switch (fallForwardResponse) {
            // The callback is told to try again, and after 2000 ms the contactless transaction
            // runs from the start; its own fall-forward code is then handled again.
            case "9F25":
            case "9F28":
                messageCallback.sendNotification(WpkNotification.PLEASE_TRY_AGAIN_INSERT_SWIPE_CARD);
                KernelUtility.delay(2000);
                cardDataReaderResult = reInitilizeCtlsTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);
                break;
            case "9F33":
            case "9F34":
                // 9F34 also turns off the magnetic stripe reader so that only the chip can be
                // used; 9F33 leaves swiping open.
                if (fallForwardResponse.equals("9F34")) {
                    messageCallback.sendNotification(WpkNotification.PLEASE_INSERT_CARD);
                    vipaCommands.disableDeviceReader(DeviceReaderModes.MAGS_STRIPE);
                } else {
                    messageCallback.sendNotification(WpkNotification.PLEASE_INSERT_SWIPE_CARD);
                }
                // A single receive, without the key-press skip used elsewhere, takes whatever
                // arrives next and marks the result for fallback.
                response = pedConnection.receive(30000L);
                if (response != null && response.length > 0) {
                    cardDataReaderResult = parseResponse(response, cardDataReaderResult);
                    cardDataReaderResult.setFallback(true);
                } else {
                    handleTimeout(cardDataReaderResult);
                }
                break;
            case "9F31":
            case "9F35":
            case "9F36":
            case "9F37":
                // 9F36 sends no notification but still waits for the next response.
                if (fallForwardResponse.equals("9F31")) {
                    messageCallback.sendNotification(WpkNotification.PRESENT_ONE_CARD_ONLY);
                } else if (fallForwardResponse.equals("9F37")) {
                    messageCallback.sendNotification(WpkNotification.PRESENT_CARD_AGAIN);
                } else if (fallForwardResponse.equals("9F35")) {
                    messageCallback.sendNotification(WpkNotification.SEE_PHONE_INSTRUCTION);
                }

                response = pedConnection.receive(30000L);
                final StartTransaction startTransaction = new StartTransaction(pedConnection);
                if (response != null && response.length > 0) {
                    cardDataReaderResult = ctlsParseResponse(response, cardDataReaderResult, cardDataReaderParam, messageCallback);
                    // ctlsParseResponse has already routed the response. This returns when the
                    // response carried a contact card status or a contactless timeout, so only
                    // completed contactless reads go on.
                    if (checkForFallBack(cardDataReaderResult, messageCallback) || isTimeoutOccured(cardDataReaderResult, messageCallback)) {

                        return cardDataReaderResult;
                    }

                    // Online PIN runs only when StartTransaction reports that the card supports
                    // it. A failed verification returns before crypto data is processed.
                    if (startTransaction.checkCardOnlineSupported(cardDataReaderResult, cardDataReaderParam)) {

                        cardDataReaderResult = startTransaction.processOnlinePinTransaction(cardDataReaderResult, cardDataReaderParam, messageCallback);
                        if (!startTransaction.verifyOnlineCommandResponse(cardDataReaderResult)) {
                            return cardDataReaderResult;
                        }

                    }
                    cardDataReaderResult = startTransaction.processCryptoData(cardDataReaderResult, cardDataReaderParam);

                } else {
                    // This timeout path also turns the contactless reader off, which handleTimeout
                    // does not.
                    LOGGER.info("TIMEOUT_OCCURRED");
                    VipaStaticCommands.abortCommand(pedConnection, 3);
                    vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
                    vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                    cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
                    cardDataReaderResult.setSuccessfulResponse(null);

                }
                break;

            default:
                String cardStatus = cardDataReaderResult.getCardStatusInformation();
                final TransactionStartDriverResult cardStatusResult = cardDataReaderResult;
                LOGGER.info("CARD_STATUS", () -> cardStatusResult.getCardStatusInformation());
                // Any of the five statuses in fallBackTagsMap, the successful ones included, sends
                // the read to contact fallback. A null or unlisted status leaves the result as it
                // is.
                if (cardStatus != null && fallBackTagsMap.containsKey(cardStatus)) {
                    LOGGER.info("FALL_FORWARD");
                    cardDataReaderResult.setFallback(true);
                    stopCtlsAndEnableCardReader();
                }
                break;
        }


        // Entry modes "07" and "91" mark the result as contactless, whichever case ran.
        if (cardDataReaderResult.getPosEntryMode() != null) {
            if (cardDataReaderResult.getPosEntryMode().equals("07")
                    || cardDataReaderResult.getPosEntryMode().equals("91")) {
                cardDataReaderResult.setContactlessMode(true);
            }
        }
        final TransactionStartDriverResult finalResult = cardDataReaderResult;
        LOGGER.info("CARD_STATUS", () -> finalResult.getCardStatusInformation());
        return cardDataReaderResult;
    }

    /**
     * A contactless timeout status of "02" aborts the command, turns both reader groups off, sets
     * ERROR_TIMEOUT_OCCURED and clears the successful response. Any other status, or null, returns
     * false and changes nothing.
     */
    private boolean isTimeoutOccured(TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        boolean isTimeoutOccured = false;
        if (cardDataReaderResult.getTimeOutStatusCtls() != null) {
            if (cardDataReaderResult.getTimeOutStatusCtls().equals("02")) {
                LOGGER.info("TIMEOUT_OCCURRED");
                VipaStaticCommands.abortCommand(pedConnection, 3);
                vipaCommands.disableDeviceReader(DeviceReaderModes.CONTACTLESS);
                vipaCommands.disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
                cardDataReaderResult.setErrorCode(ResponseCodes.ERROR_TIMEOUT_OCCURED);
                cardDataReaderResult.setSuccessfulResponse(null);
                isTimeoutOccured = true;
            }
        }
        return isTimeoutOccured;
    }

    /**
     * Parses a response that arrived after a fall-forward and routes it. A contactless entry mode
     * is accepted as it is, and a contact card status is handled by checkForFallBack. Cancel ends
     * the read, and anything else goes back to handleCtlsFallForward for its error response.
     */
    private TransactionStartDriverResult ctlsParseResponse(final byte[] response, TransactionStartDriverResult cardDataReaderResult, final TransactionStartDriverParam cardDataReaderParam,
                                                           final MessageCallback messageCallback) {
        cardDataReaderResult = parseResponse(response, cardDataReaderResult);
        if (cardDataReaderResult.getPosEntryMode() != null) {
            if (cardDataReaderResult.getPosEntryMode().equals("07")
                    || cardDataReaderResult.getPosEntryMode().equals("91")) {
                cardDataReaderResult.setContactlessMode(true);
                return cardDataReaderResult;
            }
        }
        if (checkForFallBack(cardDataReaderResult, messageCallback)) {

            return cardDataReaderResult;
        }
        if (isCancelButtonPressed(cardDataReaderResult)) {
            return cardDataReaderResult;
        }

        cardDataReaderResult = handleCtlsFallForward(cardDataReaderParam, cardDataReaderResult, messageCallback);
        return cardDataReaderResult;
    }

    private TransactionStartDriverResult reInitilizeCtlsTransaction(TransactionStartDriverResult cardDataReaderResult, final TransactionStartDriverParam cardDataReaderParam,
                                                                    final MessageCallback messageCallback) {
        // Uses the StartCtlsTransaction made in the constructor; its result replaces the one
        // passed in.
        cardDataReaderResult = startCtlsTransaction.processCtlsTransaction(cardDataReaderParam, messageCallback);
        if (isTimeoutOccured(cardDataReaderResult, messageCallback) || isCancelButtonPressed(cardDataReaderResult)) {
            return cardDataReaderResult;
        }
        cardDataReaderResult = handleCtlsFallForward(cardDataReaderParam, cardDataReaderResult, messageCallback);

        return cardDataReaderResult;
    }

    /**
     * The labels are never read in this class; handleCtlsFallForward only uses containsKey.
     */
    private void loadFallBackTagMap() {
        fallBackTagsMap.put("0100", "WRONG_CARDINSERTED_STATUS");
        fallBackTagsMap.put("0001", "WRONG_SWIPE_STATUS");
        fallBackTagsMap.put("0300", "SUCCESSFULL_CHIP_CARD_STATUS");
        fallBackTagsMap.put("0005", "SUCCESSFULL_SWIPE_CARD_STATUS_05");
        fallBackTagsMap.put("0007", "SUCCESSFULL_SWIPE_CARD_STATUS_07");
    }


    /**
     * Each key has its own case in handleCtlsFallForward. A key added without a case would be
     * flagged by checkForCtlsFallForward and then reach only the default case. The labels are
     * never read.
     */
    private void laodFallForwardTagMap() {
        fallForwardTagsMap.put("9F28", "UNSUPPORTED_CARD");
        fallForwardTagsMap.put("9F25", "BAD_CARD");
        fallForwardTagsMap.put("9F35", "ERROR_CONSUMER_CVM");
        fallForwardTagsMap.put("9F31", "CTLS_COLLISION");
        fallForwardTagsMap.put("9F33", "CTLS_USE_CHIPANDPIN");
        fallForwardTagsMap.put("9F34", "CTLS_USE_CHIP");
        fallForwardTagsMap.put("9F37", "RETAP_CARD");
        fallForwardTagsMap.put("9F36", "UNSOLICITED_RESPONSE_9F36");
    }

    /**
     * Returns true whenever the response carries one of the five known statuses, which means it
     * was handled as a contact read, not only as a fallback. Wrong inserts, wrong swipes and
     * ICC-coded swipes set the fallback flag, a chip sets chipReadRequired, and a plain swipe is
     * completed inline.
     */
    private boolean checkForFallBack(TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {
        boolean isFallback = false;
        if (cardDataReaderResult.getCardStatusInformation() != null) {
            switch (cardDataReaderResult.getCardStatusInformation()) {
                case "0100":
                case "0001":
                    isFallback = true;
                    cardDataReaderResult.setFallback(true);
                    return isFallback;
                case "0005":
                case "0007":
                    isFallback = true;
                    if (isServiceCodeForIcc(cardDataReaderResult)) {
                        cardDataReaderResult.setFallback(true);
                        return isFallback;
                    } else {
                        checkTrack2DataforSwipe(cardDataReaderResult);
                        cardDataReaderResult.setPosEntryMode(PosEntryModes.CONTACT_SWIPE.getPosEntryMode());
                        cardDataReaderResult.setTerminalDecision(TerminalDecision.NOT_APPLICABLE);
                        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("swipedOk", "SWIPED OK"), 3, true));
                        messageCallback.sendNotification(WpkNotification.SWIPED_PLEASE_WAIT);
                        final TransactionStartDriverResult finalCardDataReaderResult = cardDataReaderResult;
                        LOGGER.debug("PRINT_OBJECT", () -> finalCardDataReaderResult);
                        return isFallback;
                    }
                case "0300":
                    isFallback = true;
                    cardDataReaderResult.setChipReadRequired(true);
                    return isFallback;
            }
        }
        return isFallback;
    }

    /**
     * Adds the start marker once: data already starting with "3B", or without a 'D', is left
     * alone, so a second call changes nothing.
     */
    private void checkTrack2DataforSwipe(TransactionStartDriverResult cardDataReaderResult) {

        String track2Data = null;
        String checkTrack2Data = cardDataReaderResult.getTrack2Data();

        if (checkTrack2Data != null && !checkTrack2Data.startsWith("3B")) {
            if (checkTrack2Data.contains("D")) {
                // The track, hex of its ASCII text ('=' being 3D), goes behind the "3B" marker, the
                // ';' that starts track 2.
                track2Data = "3B" + checkTrack2Data;
                cardDataReaderResult.setTrack2Data(track2Data);
            }
        }

    }

    /**
     * Parses hex-encoded track 2 for the PAN and service code, stores both on the result, and
     * returns true when the service code starts with 2 or 6. For example, in
     * "34313D32353132323031" the first 'D' is at index 5. The PAN is then taken from "3431"
     * (characters 0 to 3), and the service code from "323031" (characters 14 to 19), which reads
     * as "201" and so gives true. A track with no 'D' makes indexOf return -1 and substring throw.
     */
    private boolean isServiceCodeForIcc(TransactionStartDriverResult cardDataReaderResult) {
        String track2Data = null;
        String DELIMITER = "D";
        String pan = null;
        String serviceCode = null;
        boolean isFallback = false;
        track2Data = cardDataReaderResult.getTrack2Data();
        if (track2Data != null) {
            int panIndex = track2Data.indexOf(DELIMITER.charAt(0));
            // Ending at panIndex - 1 drops the '3' of "3D", so only the PAN characters are
            // converted.
            pan = Hex.hexToString(track2Data.substring(0, panIndex - 1));
            cardDataReaderResult.setApplicationPrimaryAccountNumber(pan);
            // The eight characters after the D are skipped, and the next six, three bytes in hex,
            // are kept as the service code.
            serviceCode = track2Data.substring(panIndex + 9, panIndex + 15);
            cardDataReaderResult.setServiceCode(serviceCode);
            // The bytes are read as text so that the first digit character can be compared.
            byte[] serviceCodeData = Hex.fromString(serviceCode);
            serviceCode = new String(serviceCodeData);
            if (serviceCode != null) {
                if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                    isFallback = true;
                }
            }
        }
        return isFallback;
    }

    /**
     * Asks for the chip after an ICC-coded swipe. It enables the chip and stripe readers, prompts
     * INSERT ICC CARD, waits for the next read and runs handleFallback on it, so an insert gets
     * the "0300" handling and another swipe is evaluated again.
     */
    protected TransactionStartDriverResult handleIccTransaction(final TransactionStartDriverParam cardDataReadParams, TransactionStartDriverResult cardDataReaderResult,
                                                                final MessageCallback messageCallback) {
        vipaCommands.enableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
        vipaCommands.displayMessages(new DisplayMessageDriverParam(messageBundle.getMessage("Torbetix", "Torbetix IPC"), 0, true),
                new DisplayMessageDriverParam(messageBundle.getMessage("plsInsertIccCard", "INSERT ICC CARD"), 3, true));

        cardDataReaderResult = getResponseFromPortAndWait(cardDataReadParams, cardDataReaderResult, messageCallback);
        cardDataReaderResult = handleFallback(cardDataReadParams, cardDataReaderResult, messageCallback);

        return cardDataReaderResult;
    }

    /**
     * True when the hex text contains either key pattern; null or empty text gives false.
     */
    private boolean isEnterClearButtonPressed(String enterButtonResponse) {
        boolean isEnterButtonPressed = false;
        if (enterButtonResponse != null && !enterButtonResponse.equals("")) {
            if (enterButtonResponse.contains("DFA205010D") || enterButtonResponse.contains("DFA2050108")) {
                isEnterButtonPressed = true;
            }
        }
        return isEnterButtonPressed;
    }

    /**
     * Reads the service code as three ASCII bytes and checks the third digit: subtracting 48, the
     * code of '0', turns the last byte of "323036" into 6. Digits 0, 5, 6 and 7 allow online PIN,
     * and any other digit gives false. An array shorter than three bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean checkServiceCodeIfOnlinePin(byte[] serviceCode) {
        int service = serviceCode[2] - 48;
        if (service == 0 || service == 5 || service == 6 || service == 7) {
            return true;
        }
        return false;
    }
}

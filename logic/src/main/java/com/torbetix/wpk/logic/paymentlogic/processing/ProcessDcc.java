/*
 * Runs the dynamic currency conversion step of a card transaction. processDccTransaction builds a
 * request from EMV kernel TLVs, the card data already held in the wrapper result and the
 * transaction parameters. It asks the message callback for an offer and, if one comes back, lets
 * the device present it. When the offer is accepted, the converted amount and the offer's currency
 * replace the original ones in the same wrapper result, which is returned whether or not anything
 * changed. All TLV lookups go through getKernelTlvValue and read the configuration given to the
 * constructor.
 */
package com.torbetix.wpk.logic.paymentlogic.processing;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.objects.EmvConfiguration;
import com.torbetix.wpk.common.objects.KernelTlv;
import com.torbetix.wpk.common.wpkenum.WpkNotification;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperResult;
import com.torbetix.wpk.logic.helpercmd.impl.HelperCommandsImpl;
import com.torbetix.wpk.logic.paymentlogic.objects.InitTransactionResult;
import com.torbetix.wpk.logic.paymentlogic.objects.TransactionStartParam;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProcessDcc {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessDcc.class);
    /**
     * Source of every TLV value in the request; the configuration passed to processDccTransaction
     * is forwarded, but the lookups do not read it.
     */
    private final EmvConfiguration emvConfiguration;

    public ProcessDcc(EmvConfiguration emvConfiguration) {
        this.emvConfiguration = emvConfiguration;
    }


    @Loggable
    public TransactionStartWrapperResult processDccTransaction(TransactionStartParam transactionStartParam, TransactionStartWrapperResult wrapperResult,
                                                               MessageCallback messageCallback, HelperCommandsImpl helperCommandsImpl,
                                                               EmvConfiguration emvConfiguration, InitTransactionResult initTransactionResult) {
        DccRequestParameter dccRequestParameter = setRequiredParametersForDcc(transactionStartParam, wrapperResult, helperCommandsImpl, emvConfiguration, initTransactionResult);
        DccResponse dccOffer = messageCallback.getDccOffer(dccRequestParameter);
        // The DCC_OFFER notification is sent after the callback returns, even when it returned no
        // offer.
        messageCallback.sendNotification(WpkNotification.DCC_OFFER);
        // MID and TID are null when the configuration lacks tag 9F16 or 9F1C; in that case the
        // device is never asked and the result is left unchanged.
        if (dccOffer != null && dccRequestParameter.getMid() != null && dccRequestParameter.getTid() != null) {
            DccResponseParameter dccResponse = helperCommandsImpl.performDccOnDevice(dccOffer);
            if (dccResponse.isDccOfferAccepted()) {
                LOGGER.info("AMOUNT", () -> "Before DCC Conversion", dccRequestParameter::getTotalTransactionAmount);
                LOGGER.info("AMOUNT", () -> "After DCC Conversion", dccRequestParameter::getTotalTransactionAmount);
                LOGGER.info("PRINT_FIELD", () -> "DCC Currency after conversion", dccResponse::getDccCurrencyName);
                // The converted amount is in major units and goes to minor units, e.g. "15.3"
                // becomes "1530". With no dot (a currency with no minor units) the converted
                // amount is taken as it is.
                String totalTransactionAmount = dccResponse.getTotalTransactionAmount().indexOf('.') > -1
                        ? new BigDecimal(dccResponse.getTotalTransactionAmount()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString()
                        : dccResponse.getTotalTransactionAmount();
                // Rounding applies only past two decimals: "15.345" moves to 1534.5, and HALF_UP
                // gives "1535".
                LOGGER.info("AMOUNT", () -> "Final DCC Converted", () -> totalTransactionAmount);
                // The currency code comes from the callback's offer, while the amount comes from
                // the device's response.
                wrapperResult.setTransactionCurrencyCode(dccOffer.getDccCurrencyCode());
                wrapperResult.setTotalTransactionAmount(totalTransactionAmount);
                wrapperResult.setDccOfferAccepted(true);
            }
        }
        return wrapperResult;
    }

    private DccRequestParameter setRequiredParametersForDcc(TransactionStartParam transactionStartParam, TransactionStartWrapperResult wrapperResult,
                                                            HelperCommandsImpl helperCommandsImpl, EmvConfiguration emvConfiguration, InitTransactionResult initTransactionResult) {
        DccRequestParameter dccRequestParameter = new DccRequestParameter();
        // Tags follow EMV: 9F1C is the terminal identification, 9F16 the merchant identifier, 9F1A
        // the terminal country code and 5F2A the transaction currency code.
        dccRequestParameter.setTid(getKernelTlvValue("9F1C"));
        dccRequestParameter.setMid(getKernelTlvValue("9F16"));
        // The serial number comes from the transaction initialisation result.
        dccRequestParameter.setTerminalSerial(initTransactionResult.getSerialNumber());
        dccRequestParameter.setCountryCode(getKernelTlvValue("9F1A"));
        dccRequestParameter.setCurrencyCode(getKernelTlvValue("5F2A"));
        // The amount is taken from the wrapper result before any conversion has replaced it.
        dccRequestParameter.setTotalTransactionAmount(wrapperResult.getTotalTransactionAmount());
        dccRequestParameter.setApplicationVersion(transactionStartParam.getApplicationVersion());
        dccRequestParameter.setChdEncryptionType(wrapperResult.getChdEncryptionType());
        dccRequestParameter.setChdEncryptionData(wrapperResult.getChdEncryptionData());
        dccRequestParameter.setChdksn(wrapperResult.getChdksn());
        dccRequestParameter.setInitializationVector(wrapperResult.getInitializationVector());
        dccRequestParameter.setApplicationPrimaryAccountNumber(wrapperResult.getApplicationPrimaryAccountNumber());
        dccRequestParameter.setTransactionType(transactionStartParam.getTransactionType());


        return dccRequestParameter;
    }

    /**
     * Returns null when there is no configuration, the tag is absent from it or the tag is not
     * one of the four below.
     */
    public String getKernelTlvValue(String tag) {
        String tagValue = null;
        KernelTlv kernelTlv = null;
        if (emvConfiguration != null && emvConfiguration.getKernelTlv().get(tag) != null) {
            kernelTlv = emvConfiguration.getKernelTlv().get(tag);
            switch (tag) {
                case "5F2A":
                    // Country and currency codes are EMV numeric fields packed as BCD, so the
                    // plain hex text of the bytes already reads as the code digits.
                    tagValue = Hex.toString(kernelTlv.getValue());
                    break;
                case "9F1A":
                    tagValue = Hex.toString(kernelTlv.getValue());
                    break;
                case "9F1C":
                    // The terminal and merchant identifiers are alphanumeric, so their hex text
                    // goes through Hex.hexToString as a second step.
                    tagValue = Hex.hexToString(Hex.toString(kernelTlv.getValue()));
                    break;
                case "9F16":
                    tagValue = Hex.hexToString(Hex.toString(kernelTlv.getValue()));
                    break;
                default:
                    break;
            }
        }
        return tagValue;
    }
}

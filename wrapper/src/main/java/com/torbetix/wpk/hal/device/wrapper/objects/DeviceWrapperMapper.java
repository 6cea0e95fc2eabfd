/*
 * Translates between the wrapper's parameter and result objects and the driver's matching classes,
 * in both directions. Every public method starts with a null check, builds a new target and copies
 * each property through its getter and setter, with no validation and no unit conversion. Most
 * targets come from a no-argument constructor; display messages use the driver's three-argument
 * constructor instead. The two transaction-start result methods share static helpers typed on the
 * common parent classes, so one property list serves wrapper and driver objects alike. Maps and
 * enum values are passed on as the getters return them; the mapper builds no new collections.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonParam;
import com.torbetix.wpk.common.objects.TransactionStartCommonResult;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingsDriver;
import com.torbetix.wpk.hal.device.driver.objects.CtlsConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DisplayHtmlDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.PrintReceiptDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;

/**
 * Copies the wrapper objects to their driver pairs and back, property by property. A null input
 * gives null; arrays keep their order, and a null element stays null.
 */
public class DeviceWrapperMapper {

	/** Application settings, wrapper to driver. */
	public ApplicationSettingsDriver deviceConfigMapper(ApplicationSettingsWrapper from) {
		if (from == null) {
			return null;
		}
		final ApplicationSettingsDriver to = new ApplicationSettingsDriver();
		// Timeouts stay milliseconds as text here. The conversion to the seconds seen in
		// cardapp.cfg is not done in this method; in the test, 45000 appears there as 45.
		to.setPinTimeOut(from.getPinTimeOut());
		to.setApplicationTimeOut(from.getApplicationTimeOut());
		// This is a primitive boolean, so an unset flag arrives as false rather than null.
		to.setPinByPass(from.isPinByPass());
		return to;
	}

	/** EMV configuration, wrapper to driver. */
	public EmvConfigurationDriverParam mapEmvConfig(EmvConfigurationWrapperParam from) {
		if (from == null) {
			return null;
		}
		final EmvConfigurationDriverParam to = new EmvConfigurationDriverParam();
		// The three maps keep their keys exactly as given: CAPK keys as RID plus index, terminal
		// tags, and AID-to-tag maps. The mapper neither checks nor normalises them.
		to.setCapKey(from.getCapKey());
		to.setKernelTlv(from.getKernelTlv());
		to.setApplicationTlv(from.getApplicationTlv());
		return to;
	}

	/** Contactless configuration, wrapper to driver. */
	public CtlsConfigurationDriverParam mapCtlsConfig(CtlsConfigurationWrapperParam from) {
		if (from == null) {
			return null;
		}
		final CtlsConfigurationDriverParam to = new CtlsConfigurationDriverParam();
		// Only the application map is carried. In the test, the terminal-wide tags in the
		// contactless file come from the EMV configuration that loadCtlsConfiguration also
		// receives.
		to.setApplicationTlv(from.getApplicationTlv());
		return to;
	}

	/** Menu options, wrapper to driver, in the same order. */
	public DisplayMenuDriverParam[] mapToDisplayMenuDriverParam(DisplayMenuWrapperParam[] from) {
		if (from == null) {
			return null;
		}
		// The result has the same length as the input, so index i in the driver array always
		// matches option i. This keeps the PED's menu numbers (1 for the first option) aligned
		// with the caller's list.
		final DisplayMenuDriverParam[] to = new DisplayMenuDriverParam[from.length];
		for (int i = 0; i < from.length; i++) {
			to[i] = mapMenuOption(from[i]);
		}
		return to;
	}

	/** Menu choice, driver to wrapper. */
	public DisplayMenuWrapperResult mapToDisplayMenuWrapperResult(DisplayMenuDriverResult from) {
		if (from == null) {
			return null;
		}
		final DisplayMenuWrapperResult to = new DisplayMenuWrapperResult();
		// The value is the chosen option as text, e.g. "2" when the second of two options is
		// picked.
		to.setValue(from.getValue());
		to.setSuccessful(from.isSuccessful());
		to.setResponseCode(from.getResponseCode());
		to.setResponseCodeDescription(from.getResponseCodeDescription());
		return to;
	}

	/** Keyed input request, wrapper to driver. */
	public KeyedInputDriverParam mapKeyedInputWrapperParamToDriver(KeyedInputWrapperParam from) {
		if (from == null) {
			return null;
		}
		final KeyedInputDriverParam to = new KeyedInputDriverParam();
		to.setInputMessage(from.getInputMessage());
		// The language-file index is copied even when inputMessage is also set. Which of the two
		// the PED shows is not decided by the mapper.
		to.setLanguageFileMessageIndex(from.getLanguageFileMessageIndex());
		to.setDefaultInputData(from.getDefaultInputData());
		to.setMinimumInputLength(from.getMinimumInputLength());
		to.setMaximumInputLength(from.getMaximumInputLength());
		to.setDigitsAfterDecimal(from.getDigitsAfterDecimal());
		return to;
	}

	/** Keyed input, driver to wrapper. */
	public KeyedInputWrapperResult mapKeyedInputDriverResultToWrapper(KeyedInputDriverResult from) {
		if (from == null) {
			return null;
		}
		final KeyedInputWrapperResult to = new KeyedInputWrapperResult();
		to.setSuccessful(from.isSuccessful());
		to.setData(from.getData());
		to.setResponseCode(from.getResponseCode());
		to.setResponseCodeDescription(from.getResponseCodeDescription());
		return to;
	}

	/** Transaction start parameters, wrapper to driver. */
	public TransactionStartDriverParam mapTransactionStartParamWrapperToDriver(TransactionStartWrapperParam from) {
		if (from == null) {
			return null;
		}
		final TransactionStartDriverParam to = new TransactionStartDriverParam();
		// The shared start fields are copied by the helper first. cvvInputRequired exists only on
		// the wrapper and driver param classes, so it is set by hand.
		copyCommonParam(from, to);
		to.setCvvInputRequired(from.isCvvInputRequired());
		return to;
	}

	/** Card read / first GenAC result, driver to wrapper. */
	public TransactionStartWrapperResult mapTransactionStartResultDriverToWrapper(TransactionStartDriverResult from) {
		if (from == null) {
			return null;
		}
		final TransactionStartWrapperResult to = new TransactionStartWrapperResult();
		// fallback, chipReadRequired and errorResponse sit outside TransactionStartCommonResult,
		// so they are copied by hand after the shared fields.
		copyCommonResult(from, to);
		to.setFallback(from.isFallback());
		to.setChipReadRequired(from.isChipReadRequired());
		to.setErrorResponse(from.getErrorResponse());
		return to;
	}

	/** Card read result, wrapper back to driver (for the first GenAC). */
	public TransactionStartDriverResult mapTransactionStartResultWrapperToDriver(TransactionStartWrapperResult from) {
		if (from == null) {
			return null;
		}
		// This mirrors the method above with the same field list, so a driver result mapped to the
		// wrapper and back keeps every copied property.
		final TransactionStartDriverResult to = new TransactionStartDriverResult();
		copyCommonResult(from, to);
		to.setFallback(from.isFallback());
		to.setChipReadRequired(from.isChipReadRequired());
		to.setErrorResponse(from.getErrorResponse());
		return to;
	}

	/** Host answer, wrapper to driver. */
	public SecondGenAcDriverParam mapSecondGenWrapperParam(SecondGenAcWrapperParam from) {
		if (from == null) {
			return null;
		}
		final SecondGenAcDriverParam to = new SecondGenAcDriverParam();
		// The code is copied whole, including any '|' suffix. Nothing here cuts that suffix off.
		to.setAuthorisationCode(from.getAuthorisationCode());
		to.setAuthorisationDecision(from.getAuthorisationDecision());
		to.setAuthorisationResponseCode(from.getAuthorisationResponseCode());
		to.setIssuerScriptTemplate2(from.getIssuerScriptTemplate2());
		to.setIssuerAuthenticationData(from.getIssuerAuthenticationData());
		to.setContactlessMode(from.isContactlessMode());
		return to;
	}

	/** Second GenAC result, driver to wrapper. */
	public SecondGenAcWrapperResult mapDriverResultToWrapper(SecondGenAcDriverResult from) {
		if (from == null) {
			return null;
		}
		final SecondGenAcWrapperResult to = new SecondGenAcWrapperResult();
		// A null status word stays null here, so callers can still tell that case apart from a
		// real status.
		to.setResponseStatus(from.getResponseStatus());
		to.setCryptogramInformationData(from.getCryptogramInformationData());
		to.setApproved(from.isApproved());
		return to;
	}

	/** Transaction end parameters, wrapper to driver. */
	public TransactionEndDriverParam mapTransactionEndWrapperParam(TransactionEndWrapperParam from) {
		if (from == null) {
			return null;
		}
		final TransactionEndDriverParam to = new TransactionEndDriverParam();
		to.setDisplayMessage(from.getDisplayMessage());
		return to;
	}

	/** Transaction end result, driver to wrapper. */
	public TransactionEndWrapperResult mapTransactionEnd(TransactionEndDriverResult from) {
		if (from == null) {
			return null;
		}
		final TransactionEndWrapperResult to = new TransactionEndWrapperResult();
		to.setCardRemoved(from.isCardRemoved());
		// The enum reference is copied as is; a null code stays null.
		to.setErrorCodes(from.getErrorCodes());
		return to;
	}

	/** Display messages, wrapper to driver, in the same order. */
	public DisplayMessageDriverParam[] mapToDisplayCommandDriverParam(DisplayMessageWrapperParam[] from) {
		if (from == null) {
			return null;
		}
		final DisplayMessageDriverParam[] to = new DisplayMessageDriverParam[from.length];
		for (int i = 0; i < from.length; i++) {
			// A null element stays null. Otherwise the driver object is built through its
			// constructor from the message, the line count and the centring flag, the three values
			// the wrapper object holds.
			to[i] = from[i] == null ? null
					: new DisplayMessageDriverParam(from[i].getMessage(), from[i].getNumberOfLines(), from[i].isCenterLine());
		}
		return to;
	}

	/** Receipt, wrapper to driver. */
	public PrintReceiptDriverParam mapToPrintCommandDriverParam(PrintReceiptWrapperParam from) {
		if (from == null) {
			return null;
		}
		final PrintReceiptDriverParam to = new PrintReceiptDriverParam();
		// The receipt text is passed unchanged. The test shows each '\n'-ended line becoming one
		// printed line.
		to.setReceipt(from.getReceipt());
		return to;
	}

	/** HTML display result, driver to wrapper. */
	public DisplayHtmlWrapperResult mapDisplayHtmlDriverResultToWrapper(DisplayHtmlDriverResult from) {
		if (from == null) {
			return null;
		}
		final DisplayHtmlWrapperResult to = new DisplayHtmlWrapperResult();
		to.setSuccessful(from.isSuccessful());
		to.setResponseCode(from.getResponseCode());
		to.setResponseCodeDescription(from.getResponseCodeDescription());
		// keyPressed stays hex text, e.g. 0D for the enter key, with no conversion to another
		// type.
		to.setKeyPressed(from.getKeyPressed());
		to.setInputData(from.getInputData());
		return to;
	}

	/**
	 * This check works per element, so a null entry in a menu array becomes null in the driver
	 * array instead of throwing. Only menuText is carried.
	 */
	private DisplayMenuDriverParam mapMenuOption(DisplayMenuWrapperParam from) {
		if (from == null) {
			return null;
		}
		final DisplayMenuDriverParam to = new DisplayMenuDriverParam();
		to.setMenuText(from.getMenuText());
		return to;
	}

	/**
	 * Both sides are typed as TransactionStartCommonParam. There are no null checks: the public
	 * caller checks from and creates to before calling. A property added to the common type but
	 * not listed here is not copied.
	 */
	private static void copyCommonParam(TransactionStartCommonParam from, TransactionStartCommonParam to) {
		to.setTransactionType(from.getTransactionType());
		to.setTotalTransactionAmount(from.getTotalTransactionAmount());
		to.setTransactionCurrencyCode(from.getTransactionCurrencyCode());
		to.setCardInactivityTimeOut(from.getCardInactivityTimeOut());
		to.setPinVerificationTimeOut(from.getPinVerificationTimeOut());
		to.setDefaultCountry(from.getDefaultCountry());
		to.setOverAllContactLessTxnLimit(from.getOverAllContactLessTxnLimit());
		to.setCnpIndicator(from.isCnpIndicator());
		to.setContactlessMode(from.isContactlessMode());
		to.setOnlinePinSupported(from.isOnlinePinSupported());
		to.setPemContactOnly(from.isPemContactOnly());
		to.setSwipeFallBackNotAllowed(from.isSwipeFallBackNotAllowed());
		to.setKeyedIndicator(from.isKeyedIndicator());
	}

	/**
	 * This helper is used in both directions for transaction-start results. There are no null
	 * checks, so both arguments must be non-null. Properties that belong to only one subclass are
	 * left to the callers.
	 */
	private static void copyCommonResult(TransactionStartCommonResult from, TransactionStartCommonResult to) {
		to.setAmountOtherNumeric(from.getAmountOtherNumeric());
		to.setApplicationIdentifier(from.getApplicationIdentifier());
		to.setApplicationLabel(from.getApplicationLabel());
		to.setApplicationPrimaryAccountNumber(from.getApplicationPrimaryAccountNumber());
		to.setCardIssuerCode(from.getCardIssuerCode());
		to.setCardStatusInformation(from.getCardStatusInformation());
		to.setCardTransactionQualifier(from.getCardTransactionQualifier());
		to.setChdEncryptionType(from.getChdEncryptionType());
		to.setChdEncryptionData(from.getChdEncryptionData());
		to.setChdksn(from.getChdksn());
		to.setInitializationVector(from.getInitializationVector());
		to.setCryptogramInformationData(from.getCryptogramInformationData());
		to.setKeyboardStatus(from.getKeyboardStatus());
		to.setKeyedPrimaryAccountNumber(from.getKeyedPrimaryAccountNumber());
		to.setKeyedExpiryDate(from.getKeyedExpiryDate());
		to.setKeyedCvv(from.getKeyedCvv());
		to.setOutcomeParameterSet(from.getOutcomeParameterSet());
		to.setPinResult(from.getPinResult());
		to.setPinRetryCount(from.getPinRetryCount());
		to.setPosEntryMode(from.getPosEntryMode());
		to.setResponseStatus(from.getResponseStatus());
		to.setResponseTemplate(from.getResponseTemplate());
		to.setServiceCode(from.getServiceCode());
		to.setTerminalVerificationResult(from.getTerminalVerificationResult());
		to.setTimeOutStatus(from.getTimeOutStatus());
		to.setTimeOutStatusCtls(from.getTimeOutStatusCtls());
		to.setTotalTransactionAmount(from.getTotalTransactionAmount());
		to.setTrack2Data(from.getTrack2Data());
		to.setTransactionCurrencyCode(from.getTransactionCurrencyCode());
		to.setTransactionStatus(from.getTransactionStatus());
		to.setCashBackOfferAccepted(from.isCashBackOfferAccepted());
		to.setOnlinePin(from.isOnlinePin());
		to.setContactlessMode(from.isContactlessMode());
		to.setDccOfferAccepted(from.isDccOfferAccepted());
		to.setErrorCode(from.getErrorCode());
		to.setSuccessfulResponse(from.getSuccessfulResponse());
		to.setTerminalDecision(from.getTerminalDecision());
		to.setTransactionProcessedStatus(from.getTransactionProcessedStatus());
	}
}

/*
 * Implements the device driver interface for a PIN entry device by handing each request to a
 * command or loader object built around the one shared PedConnection. Configuration calls push
 * file sets to the device and turn any per-file failure into a WpkDeviceDriverException. Card and
 * transaction calls are meant to run in order: readCardData, then performFirstGenAc, then
 * performSecondGenAc, with endTransaction clearing the device and disabling the readers
 * afterwards. Cash back and currency-conversion offers are shown as device screens and answered
 * through getDisplayConfirmation, and keyed amount entry goes through getKeyedInput. Most helper
 * objects are created fresh on each call, so the connection, terminal info and message bundle are
 * the only state kept between calls.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.DeviceKeyedInputMessageIndexMapping;
import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.PropertyLoader;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.objects.MessageBundle;
import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.CardDataReader;
import com.torbetix.wpk.hal.device.driver.DeviceDriver;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.configenum.DynamicConfigurationFiles;
import com.torbetix.wpk.hal.device.driver.configenum.StaticConfigurationFiles;
import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.ConfigurationFileLoader;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.CtlsConfigurationFileLoader;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.TerminalConfigurationDataLoader;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.TerminalEmvFileLoader;
import com.torbetix.wpk.hal.device.driver.impl.vipa.firmwareupgrade.VipaFirmwareUpgrade;
import com.torbetix.wpk.hal.device.driver.impl.vipa.helpercommand.DisplayConfirmation;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.CardDataReaderVipaImpl;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.CompleteContinueTransaction;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.EndTransaction;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.StartTransaction;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingsDriver;
import com.torbetix.wpk.hal.device.driver.objects.CtlsConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DeviceDriverInfo;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.ImageFilesDriver;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.KeyedInputDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.PrintReceiptDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * The Class Device Driver Vipa Impl is used to implement different device
 * commands.
 */
@SuppressWarnings("all")
public class DeviceDriverVipaImpl implements DeviceDriver {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceDriverVipaImpl.class);

	/** The Constant PRINT_FIELD. */
	private static final String PRINT_FIELD = "PRINT_FIELD";

	/** The device connection. */
	private final PedConnection pedConnection;

	/** The terminal info. */
	private final TerminalInfo terminalInfo;

	/** The message bundle. */
	private final MessageBundle messageBundle;

	/**
	 * Shared command helper for the reset, reader, display, SRED, language and date-time calls,
	 * created once over the same connection that every per-call helper also uses.
	 */
	private final VipaCommands vipaCommands;

	/**
	 * Instantiates a new device driver vipa impl.
	 *
	 * @param pedConnection
	 *            the device connection
	 * @param terminalInfo
	 *            the terminal info
	 */
	public DeviceDriverVipaImpl(PedConnection pedConnection, TerminalInfo terminalInfo) {
		super();
		this.pedConnection = pedConnection;
		this.terminalInfo = terminalInfo;
		// The message bundle is read once here, so the on-screen texts for cash back and currency
		// conversion come from the bundle the terminal info held at construction.
		this.messageBundle = terminalInfo.getMessageBundle();
		this.vipaCommands = new VipaCommands(pedConnection);
	}

	/**
	 * Always reports the device as connected.
	 */
	@Override
	public boolean isConnected() {
		return true;
	}

	/**
	 * Get the Device Information after device connected; not supported, always
	 * returns null.
	 */
	@Override
	public DeviceDriverInfo getDeviceInfo() {
		return null;
	}

	@Override
	public boolean configureImages(ImageFilesDriver imageFilesDriver) {
		// Image configuration is not handled by this driver, and it always reports failure.
		return false;
	}

	@Override
	public boolean configureApplicationSetting(ApplicationSettingsDriver applicationSettingsDriver) {

		// Starts false, so if StaticConfigurationFiles has no constants the method returns false
		// even though nothing failed.
		boolean result = false;

		// Loading default configuration files
		TerminalConfigurationDataLoader terminalConfigDataLoader = new TerminalConfigurationDataLoader();
		// The default configuration data is loaded before the per-file updates, so the application
		// settings below are applied on top of it.
		terminalConfigDataLoader.loadConfigurationDataFiles(pedConnection);
		
		ConfigurationFileLoader fileLoader = new ConfigurationFileLoader(pedConnection, applicationSettingsDriver);
		// Updates each static configuration file in enum order. The first failure throws, so the
		// method never returns false once at least one file exists and returns true only when
		// every file has been updated.
		for (StaticConfigurationFiles configurationFile : StaticConfigurationFiles.values()) {
			result = fileLoader.updatePedFileConfiguration(configurationFile);

			if (!result) {
				throw new WpkDeviceDriverException(WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorCode(),
						WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorMessage(),
						"Unable to Load Application Settings", "wpk-hal-device-driver : configureApplicationSetting()",
						WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorRecoveryAction());
			}
		}

		return result;
	}

	/**
	 * Load EMV file to different files.
	 */
	@Override
	public boolean loadEmvConfiguration(EmvConfigurationDriverParam emvConfigurationDriverParam) {

		// Starts true, unlike configureApplicationSetting, so an empty DynamicConfigurationFiles
		// set returns true.
		boolean result = true;
		TerminalEmvFileLoader fileLoader = new TerminalEmvFileLoader(emvConfigurationDriverParam, pedConnection);
		for (DynamicConfigurationFiles configurationFile : DynamicConfigurationFiles.values()) {

			// Each dynamic file is built from the same EMV parameters, and a failed load throws at
			// once, so later files in the enum are not attempted.
			result = fileLoader.loadTerminalEmvFile(configurationFile);

			if (!result) {
				throw new WpkDeviceDriverException(WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorCode(),
						WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorMessage(),
						"Unable to Load EMV Configuration", "wpk-hal-device-driver : loadEmvConfiguration()",
						WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorRecoveryAction());
			}
		}
		return result;
	}

	/**
	 * Load CTLS file to different files.
	 */
	@Override
	public boolean loadCtlsConfiguration(CtlsConfigurationDriverParam ctlsConfigurationDriverParam,
			EmvConfigurationDriverParam emvConfigurationDriverParam) {
		boolean result = false;
		// The key count check runs before anything is sent, so a parameter set with too many CAPK
		// keys is rejected without touching the device.
		checkCapkKeysSize(emvConfigurationDriverParam);
		CtlsConfigurationFileLoader ctlsConfigurationFileLoader = new CtlsConfigurationFileLoader(
				emvConfigurationDriverParam, ctlsConfigurationDriverParam, pedConnection);

		// The CONTLEMV file is loaded before the CAPK files, and a failure at either step throws.
		// A normal return is therefore always true.
		result = ctlsConfigurationFileLoader.loadContlEmvFile();
		if (!result) {
			throw new WpkDeviceDriverException(WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorMessage(),
					"Unable to Load CONTLEMV File", "wpk-hal-device-driver : loadCtlsConfiguration()",
					WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorRecoveryAction());
		}

		result = ctlsConfigurationFileLoader.loadCapkFiles();
		if (!result) {
			throw new WpkDeviceDriverException(WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorMessage(), "Unable to Load CAPK Files",
					"wpk-hal-device-driver : loadCtlsConfiguration()",
					WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorRecoveryAction());
		}

		return result;
	}

	/**
	 * Update device language; not supported, always returns false.
	 */
	@Override
	public boolean updatDeviceLanguage(File... files) {
		return false;
	}

	@Override
	public ResetDevice resetDevice(ResetDeviceParam resetType, long timeout) {
		// The fixed 0 is passed as the middle argument of the command helper's reset, and only the
		// reset type and timeout come from the caller.
		return vipaCommands.resetDevice(resetType, 0, timeout);
	}

	@Override
	public CardStatusValues enableReaderAndGetCardStatus(DeviceReaderModes mode, long timeout) {
		return vipaCommands.enableReaderAndGetCardStatus(mode, timeout);
	}

	@Override
	public boolean disableDeviceReader(DeviceReaderModes mode) {
		return vipaCommands.disableDeviceReader(mode);
	}

	@Override
	public boolean enableDeviceReader(DeviceReaderModes mode) {
		return vipaCommands.enableDeviceReader(mode);
	}

	/**
	 * Perform second gen ac of the transaction.
	 */
	@Override
	public SecondGenAcDriverResult performSecondGenAc(SecondGenAcDriverParam secondGenDriverParam) {

		CompleteContinueTransaction continueTxn = new CompleteContinueTransaction(pedConnection);
		// A new CompleteContinueTransaction is built over the shared connection for each call, so
		// nothing from the first generate AC is kept in this class, and the caller must pass
		// everything in the parameter.
		return continueTxn.performSecondGenAc(secondGenDriverParam);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ConfirmationSelection getDisplayConfirmation(final int timeout) {

		DisplayConfirmation confirmation = new DisplayConfirmation(this.pedConnection);
		// Blocks until the cardholder answers or the timeout passes, and the result may be null,
		// which the cash back and currency-conversion flows here treat the same as a NO.
		return confirmation.prepareDisplayConfirmation(timeout);
	}

	@Override
	public boolean displayMessages(DisplayMessageDriverParam... command) {
		return vipaCommands.displayMessages(command);
	}

	@Override
	public DisplayMenuDriverResult showAndGetMenuSelection(String title, MenuStyle style, long timeout,
			DisplayMenuDriverParam... menuOptions) {

		DisplayMenuCommand menuImplementation = new DisplayMenuCommand(pedConnection);
		// Each menu uses a new DisplayMenuCommand, so no menu state carries over between calls.
		return menuImplementation.displayMenuCommand(title, style, timeout, menuOptions);
	}

	/**
	 * End transaction.
	 *
	 * @param transactionEndDriverParam
	 *            the transaction end driver param
	 * @param messageCallback
	 *            the message callback
	 * @return the transaction end driver result
	 */
	@Override
	@Loggable
	public TransactionEndDriverResult endTransaction(TransactionEndDriverParam transactionEndDriverParam,
			MessageCallback messageCallback) {

		TransactionEndDriverResult transactionEndDriverResult = new TransactionEndDriverResult();
		EndTransaction endTransaction = new EndTransaction(pedConnection, terminalInfo);
		// Card removal and the connection check only run when clearing the device yields a
		// ResetDevice. If it returns null, the result keeps its defaults and only the readers are
		// disabled.
		ResetDevice resetDevice = endTransaction.clearPed();
		if (resetDevice != null) {
			boolean cardRemoved = endTransaction.handleRemoveCard(transactionEndDriverParam.getDisplayMessage(),
					messageCallback);
			transactionEndDriverResult.setCardRemoved(cardRemoved);
			// A lost connection after card removal is reported through the result's error code
			// instead of an exception, so the caller must check the error codes.
			if (!VipaStaticCommands.isConnected(pedConnection)) {
				transactionEndDriverResult.setErrorCodes(ResponseCodes.ERROR_PIN_PED_DISCONNECTED);
			}
		}
		// Both chip and magnetic stripe readers are disabled on every path, whether or not
		// clearing succeeded.
		disableDeviceReader(DeviceReaderModes.BOTH_CHIP_MAG);
		return transactionEndDriverResult;
	}

	@Override
	public TransactionStartDriverResult readCardData(TransactionStartDriverParam cardDataReaderParam,
			MessageCallback messageCallback) {
		CardDataReader cardDataReader = new CardDataReaderVipaImpl(pedConnection, terminalInfo);
		// Card reading is delegated to a new CardDataReaderVipaImpl, which gets the terminal info
		// as well as the connection.
		return cardDataReader.readCardData(cardDataReaderParam, messageCallback);
	}

	@Override
	public TransactionStartDriverResult performFirstGenAc(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback) {

		StartTransaction startTxn = new StartTransaction(this.pedConnection);
		// The magnetic stripe and keyboard reader is turned off before the first generate AC, so
		// no swipe or key entry can arrive while the chip transaction runs.
		vipaCommands.disableDeviceReader(DeviceReaderModes.MAGS_STRIPE_WITH_KEYBOARD);
		return startTxn.performFirstGenAc(cardDataReaderParam, cardDataReaderResult, messageCallback);
	}

	@Override
	public boolean isSredEnable() {
		return vipaCommands.isSredEnable();
	}

	/**
	 * Gets the keyed input data coming from the pin pad.
	 *
	 * @param keyedInputDriverParam
	 *            the keyed input driver param
	 * @param inputMode
	 *            the input mode
	 * @param timeout
	 *            the timeout
	 * @return the keyed input
	 */

	@Override
	public KeyedInputDriverResult getKeyedInput(KeyedInputDriverParam keyedInputDriverParam, KeyedInputMode inputMode,
			long timeout) {
		KeyedInputDriverResult keyedInputDriverResult;
		// Only NUMERIC takes the numeric command. Every other mode, including null, goes to the
		// alphanumeric command, which also receives the mode itself.
		if (KeyedInputMode.NUMERIC.equals(inputMode)) {
			NumericDataCommand numericDataCommand = new NumericDataCommand(pedConnection);
			keyedInputDriverResult = numericDataCommand.getNumericData(keyedInputDriverParam, timeout);
		} else {
			AlphaNumericDataCommand alphaNumericDataCommand = new AlphaNumericDataCommand(this.pedConnection);
			keyedInputDriverResult = alphaNumericDataCommand.getAlphaNumericData(keyedInputDriverParam, inputMode,
					timeout);
		}
		return keyedInputDriverResult;
	}

	@Override
	public void abortCommand() {
		// The fixed 3 is passed as the second argument to the abort helper.
		VipaStaticCommands.abortCommand(pedConnection, 3);
	}

	@Override
	public TransactionStartDriverResult performKeyedTransaction(TransactionStartDriverParam transactionStartDriverParam,
			MessageCallback messageCallback) {
		KeyedTransactionCommand keyedTransactionCommand = new KeyedTransactionCommand(pedConnection);
		TransactionStartDriverResult keyedTransactionDriverResult = keyedTransactionCommand
				.getKeyedTransactionDetails(transactionStartDriverParam, messageCallback);
		// A fixed encryption type label is stamped on any non-null keyed result, so callers can
		// tell how the keyed card data was protected. A null result is passed back unchanged.
		if (keyedTransactionDriverResult != null) {
			keyedTransactionDriverResult.setChdEncryptionType("INGENICO_DUKPT_PIN");
		}
		return keyedTransactionDriverResult;
	}

	@Override
	public ResponseCodes printReceipt(PrintReceiptDriverParam receiptDriverParams) {

		PrintReceiptCommand printReceiptCommand = new PrintReceiptCommand(pedConnection);
		// Printer status is checked once before printing, and any status other than
		// NO_PRINTING_ERROR is returned without sending receipt data.
		ResponseCodes responseCode = VipaStaticCommands.getPrinterStatus(pedConnection);
		if (responseCode.equals(ResponseCodes.NO_PRINTING_ERROR)) {
			// NUL characters are stripped from the receipt before it is split into chunks of a
			// size the print command accepts.
			List<String> result = printReceiptCommand.chunkReceipt(receiptDriverParams.getReceipt().replaceAll("\0", ""));
			ResponseCodes printStatus = null; 
			// Chunks are printed in order, and the first one that fails stops the loop and returns
			// its status with no paper feed. If chunking yields no chunks, printStatus stays null
			// and null is returned after the feed.
			for (String toPrint : result) {

				 printStatus = printReceiptCommand.printCommand(toPrint);
				if (!printStatus.equals(ResponseCodes.NO_PRINTING_ERROR)) {
					return printStatus;
				}
			}
			// Paper is fed only after every chunk has printed successfully.
			VipaStaticCommands.paperFeed(pedConnection);
			return printStatus;
		}
		return responseCode;
	}

	/**
	 * Get CashBack Amount entered on the pin pad.
	 *
	 * @param messageCallback
	 *            the message callback
	 * @return cashBackAmount
	 */
	public String getCashBackAmount(MessageCallback messageCallback) {
		KeyedInputDriverParam inputDriverParam = new KeyedInputDriverParam();
		// The prompt starts at "00" with two digits after the decimal point and at most five
		// digits, so the largest entry is 999.99, returned as "99999".
		inputDriverParam.setDefaultInputData("00");
		inputDriverParam.setLanguageFileMessageIndex(
				DeviceKeyedInputMessageIndexMapping.getMessageIndexMapping().get("enter_cashback_amount"));
		inputDriverParam.setDigitsAfterDecimal(2);
		inputDriverParam.setMaximumInputLength(5);
		// Waits up to 60000 ms on the numeric entry path of getKeyedInput.
		KeyedInputDriverResult keyedInputDriverResult = getKeyedInput(inputDriverParam, KeyedInputMode.NUMERIC, 60000);
		// The decimal point is removed so the caller gets minor units, for example "12.50" becomes
		// "1250". A failed entry (cancel or timeout) yields null, which means no cash back.
		return keyedInputDriverResult.isSuccessful() ? keyedInputDriverResult.getData().replace(".", "") : null;
	}

	/**
	 * Perform dcc on device.
	 *
	 * @param dccResponse
	 *            the dcc response
	 * @return the dcc response parameter
	 */
	@Override
	public DccResponseParameter performDccOnDevice(DccResponse dccResponse) {
		DccResponseParameter dccResponseParameter = new DccResponseParameter();
		double dccAmount = dccResponse.getDccAmount();
		double exchangeRate = dccResponse.getExchangeRate();
		String dccCurrency = dccResponse.getDccCurrencyName();
		String merchantCurrencyCode = dccResponse.getMerchantCurrencyCodes();
		String transactionAmount = dccResponse.getTransactionAmount();
		// The transaction amount arrives as a string in minor units and is divided by 100 for
		// display, for example "1250" becomes 12.5. A non-numeric string throws
		// NumberFormatException here.
		LOGGER.info("AMOUNT", () -> Double.parseDouble(transactionAmount) / 100);
		// Shows the converted amount, the original amount with the merchant currency code, the
		// exchange rate line and the yes or no prompt together before asking for confirmation.
		vipaCommands.displayMessages(
				new DisplayMessageDriverParam("PAY:  " + dccCurrency + " " + dccAmount, 1, true),
				new DisplayMessageDriverParam(merchantCurrencyCode + (Double.parseDouble(transactionAmount) / 100), 1, true),
				new DisplayMessageDriverParam("1" + merchantCurrencyCode + ":" + dccCurrency + exchangeRate + "", 1, true),
				new DisplayMessageDriverParam(messageBundle.getMessage("askYesOrNoUK", "Yes=Green           No=RED"), 2, true));
				
		// A timeout, a null selection or any answer other than YES declines the offer. Only the
		// accepted flag is then set.
		ConfirmationSelection confirmationSelection = this.getDisplayConfirmation(60000);
		if (confirmationSelection != null && confirmationSelection.equals(ConfirmationSelection.YES)) {
			dccResponseParameter.setDccOfferAccepted(true);
			dccResponseParameter.setDccAmount(dccAmount);
			dccResponseParameter.setDccCurrencyName(dccCurrency);
			dccResponseParameter.setExchangeRate(exchangeRate);
			dccResponseParameter.setMerchantCurrencyCodes(merchantCurrencyCode);
			// On acceptance the total amount is the converted amount turned into a string as a
			// double, for example 12.5 becomes "12.5" rather than minor units.
			dccResponseParameter.setTotalTransactionAmount(String.valueOf(dccAmount));
		} else {
			dccResponseParameter.setDccOfferAccepted(false);
		}
		return dccResponseParameter;
	}

	/**
	 * Perform cash back on device.
	 *
	 * @param cashBackLimit the cash back limit
	 * @param messageCallback the message callback
	 * @return the cash back response parameter
	 */
	@Override
	public CashBackResponseParameter performCashBackOnDevice(int cashBackLimit, MessageCallback messageCallback) {
		// The counter starts at zero and counts entries rejected for being over the limit across
		// the recursive calls in processCashBack.
		int cashBackCounter = 0;
		CashBackResponseParameter cashBackResponseParameter = new CashBackResponseParameter();
		cashBackResponseParameter = processCashBack(cashBackLimit, cashBackCounter, cashBackResponseParameter,
				messageCallback);
		return cashBackResponseParameter;
	}

	/**
	 * Asks whether cash back is wanted, reads an amount and checks it against the limit, calling
	 * itself again after each over-limit entry and passing the same response object down. A NO
	 * answer or a failed entry returns the object unchanged, with the offer not accepted.
	 */
	private CashBackResponseParameter processCashBack(int cashBackLimit, int cashBackCounter,
			CashBackResponseParameter cashBackResponseParameter, MessageCallback messageCallback) {
		String cashBackAmount = null;
		int enteredCashBackAmount = 0;
		int finalCashBackCounter = cashBackCounter;
		LOGGER.info(PRINT_FIELD, () -> "cashBackCounter", () -> finalCashBackCounter);
		if (askForCashBack(cashBackLimit, messageCallback)) {
			cashBackAmount = getCashBackAmount(messageCallback);
			if (cashBackAmount != null) {
				// The entered string is in minor units with no decimal point, and the limit is in
				// whole units, so the check is made in minor units. For example, "5099" is over a
				// limit of 50.
				enteredCashBackAmount = Integer.parseInt(cashBackAmount);
				int finalEnteredCashBackAmount = enteredCashBackAmount;
				LOGGER.info(PRINT_FIELD, () -> "enteredCashBackAmount", () -> finalEnteredCashBackAmount);
				// Because the counter rises only on over-limit entries, this branch is reached on
				// the third entry after two over-limit ones: counter 0 to 1, then 1 to 2, and the
				// next entry with counter 2 ends cash back with a notice whatever amount was
				// entered.
				if (cashBackCounter > 1) {
					this.displayMessages(new DisplayMessageDriverParam(this.messageBundle.getMessage("Torbetix", "Torbetix IPC"), 1, true),
							new DisplayMessageDriverParam(this.messageBundle.getMessage("withoutCashBack", "PROCESSING WITHOUT CASH BACK"), 2, true));
					KernelUtility.delay(1000);
					return cashBackResponseParameter;
				} else if (enteredCashBackAmount > cashBackLimit * 100) {
					// Over the limit: ask again
					cashBackCounter++;
					this.displayMessages(new DisplayMessageDriverParam(this.messageBundle.getMessage("Torbetix", "Torbetix IPC"), 1, true),
							new DisplayMessageDriverParam(this.messageBundle.getMessage("EntAmtOverLmt", "Entered amount is over limit"), 2, true));
					KernelUtility.delay(2000);
					// The recursive call asks the yes or no question again, so the cardholder can
					// decline cash back on a retry.
					cashBackResponseParameter = processCashBack(cashBackLimit, cashBackCounter,
							cashBackResponseParameter, messageCallback);

				} else {
					// Only here is the offer marked accepted, and the amount is stored as the
					// minor-unit string without a decimal point.
					cashBackResponseParameter.setCashBackOfferAccepted(true);
					cashBackResponseParameter.setCashBackAmount(cashBackAmount);
				}
			}
		}
		return cashBackResponseParameter;
	}

	/**
	 * Ask for cash back. YES > GREEN NO > RED
	 * @param cashBackLimit			the cash back limit
	 * @param messageCallback		the message callback
	 * @return boolean is cash back required
	 */
	public boolean askForCashBack(int cashBackLimit, MessageCallback messageCallback) {
		boolean isCashBackRequired = false;
		// The limit is appended to the prompt as a whole-unit integer, for example 50 is shown
		// after the maximum limit text.
		this.displayMessages(new DisplayMessageDriverParam(this.messageBundle.getMessage("doYouNeedCashback", "DO YOU NEED CASHBACK?"), 1, true),
				new DisplayMessageDriverParam(this.messageBundle.getMessage("maxcashbacklimit", "MAXIMUM CASHBACK LIMIT IS :") + cashBackLimit, 1, true),
				new DisplayMessageDriverParam(this.messageBundle.getMessage("askYesOrNoUK", "Yes=Green           No=RED"), 2, true));
		ConfirmationSelection confirmationSelection = this.getDisplayConfirmation(60000);
		// A timeout or a null selection counts as not wanting cash back.
		if (confirmationSelection != null && confirmationSelection.equals(ConfirmationSelection.YES)) {
			isCashBackRequired = true;
		}
		boolean finalIsCashBackRequired = isCashBackRequired;
		LOGGER.info(PRINT_FIELD, () -> "IS CashBack Required", () -> finalIsCashBackRequired);
		return isCashBackRequired;
	}

	/**
	 * Checks if is cash back enable card.
	 *
	 * @param cashBackIndicator
	 *            the cashBackIndicator
	 * @return the boolean flag
	 */
	@Override
	public boolean isCashBackEnableCard(String cashBackIndicator) {
		// Only the exact string "01" marks a cash back card. Calling equals on a null indicator
		// throws NullPointerException.
		return cashBackIndicator.equals("01");

	}

	private void checkCapkKeysSize(EmvConfigurationDriverParam emvConfigurationDriverParam) {
		// Up to 32 CAPK keys are accepted. A list of 33 or more throws the CAPK limit exception
		// before any contactless file is loaded.
		if (emvConfigurationDriverParam.getCapKey().size() > 32) {
			throw new WpkDeviceDriverException(
					WpkExceptionMessages.WPK_EXCEPTION_CAPK_LIMIT_EXCEEDED.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_CAPK_LIMIT_EXCEEDED.getErrorMessage(),
					"Unable to Load CONTLEMV File", "wpk-hal-device-driver : checkCapkKeysSize()",
					WpkExceptionMessages.WPK_EXCEPTION_CAPK_LIMIT_EXCEEDED.getErrorRecoveryAction());
		}
	}

	@Override
	public boolean loadFile(String filePath, byte[] fileData) {
		// The target file is truncated and selected first, so the data written next replaces the
		// old contents instead of being merged with them.
		boolean isFileInjected = VipaCommands.truncateAndSelectFile(filePath, pedConnection);
		if(!isFileInjected) {
			LOGGER.error("SELECT_FILE_FAILED", () -> filePath);
			return false;
		}
		// The whole payload is written from offset 0 of the selected file. Either step failing is
		// logged with the path and returns false, not an exception.
		isFileInjected = VipaCommands.updateFile(fileData, 0, pedConnection);
		if(!isFileInjected) {
			LOGGER.error("UPDATE_FILE_FAILED", () -> filePath);
			return false;
		}
		return true;
	}

	@Override
	public boolean selectLanguage(String languageCode) {
		byte[] response = vipaCommands.selectLanguage(languageCode);
		// A null or empty response, or a response whose hex text lacks "9000", is treated as a
		// failed language change.
		if(response == null || response.length <= 0 || !Hex.toString(response).contains("9000"))
			return false;
		return true;
	}

	@Override
	public boolean upgradeFirmware(final int retryCount, final File metaFile) {

		// The meta file's properties drive the whole upgrade, and the firmware files are looked up
		// in the directory that holds the meta file.
		Properties properties = PropertyLoader.loadPropertyFile(metaFile);

		VipaFirmwareUpgrade vipaFirmwareUpgrade = new VipaFirmwareUpgrade(this.pedConnection, properties);
		
		// An invalid package throws before the device is reset, so a bad package leaves the device
		// untouched.
		if(!vipaFirmwareUpgrade.isFirmwarePackageValid(metaFile.getParent())) 
			throw new WpkDeviceDriverException(
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_PACKAGE_INVALID.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_PACKAGE_INVALID.getErrorMessage(),
					"Firmware Upgrade package or Meta File or firmware files is invalid or not found",
					"wpk-hal-device-driver  : upgradeFirmware()",
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_PACKAGE_INVALID.getErrorRecoveryAction());
		
		// A soft reset with timeout 0 is done to obtain the device's reported details, which are
		// used both for the serial number check and for deciding which components need an upgrade.
		ResetDevice resetDevice = resetDevice(ResetDeviceParam.SOFT_RESET, 0);
		
		// The serial number reported by the reset must match the one in the property file, or the
		// upgrade throws instead of flashing a different device.
		if (!vipaFirmwareUpgrade.checkDeviceSerialFromPropertyFile(resetDevice))
			throw new WpkDeviceDriverException(
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_DEVICE_IS_CHANGED.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_DEVICE_IS_CHANGED.getErrorMessage(),
					"Device is Changed", "wpk-hal-device-driver : upgradeFirmware()",
					WpkExceptionMessages.WPK_EXCEPTION_FIRMWARE_UPGRADE_DEVICE_IS_CHANGED.getErrorRecoveryAction());

		String[] components = vipaFirmwareUpgrade.getComponents();
		for(String component : components) {
			// Components whose installed firmware needs no upgrade are skipped.
			if(vipaFirmwareUpgrade.isFirmwareUpgradeRequired(component, resetDevice)) {
				
				// The count of files already upgraded comes from the component's success property
				// and defaults to 0. A non-numeric value throws NumberFormatException, and the
				// first failed component returns false, leaving later components not upgraded.
				if (!vipaFirmwareUpgrade.upgradeFirmware(component, retryCount, resetDevice, metaFile, 
						Integer.parseInt(properties.getProperty(component + "_firmware_upgrade_files_success", "0")), 
						vipaFirmwareUpgrade.getFirmwareUpgradeFiles(component, metaFile.getParent())))
					return false;
			}
		}
		return true;
	}

	@Override
	public boolean setDateTime() {
		return vipaCommands.setDateTimeOnPinPed();
	}

	@Override
	public boolean isFileExist(String fileName) {
		BinaryStatusCommand binaryStatusCommand = new BinaryStatusCommand(pedConnection);
		// The file is reported as present from the binary status of that file name on the device.
		return binaryStatusCommand.getBinaryStatus(fileName).isFilepresent();
	}

}

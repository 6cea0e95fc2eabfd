/*
 * Adapts the HAL wrapper interface to a payment terminal driven through a VIPA device driver; the
 * CSS branches name the VX820, P400 and V240M models. Most operations follow one path. The
 * wrapper-level argument goes through DeviceWrapperMapper into a driver-level object, the single
 * DeviceDriver built in the constructor runs it, and the driver result is mapped back. File
 * operations read local files into byte arrays and push them to fixed device paths with the
 * driver's loadFile, throwing WpkDeviceWrapperException on missing input or failed writes. HTML
 * display and CSS injection skip the shared driver and build command objects on the same
 * PedConnection.
 */
package com.torbetix.wpk.hal.device.wrapper.impl;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.DeviceMode;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.objects.MultiLanguageFileParam;
import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.HtmlFileType;
import com.torbetix.wpk.common.wpkenum.PedIdentifier;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.DeviceDreiverName;
import com.torbetix.wpk.hal.device.driver.DeviceDriver;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.factories.DeviceDriverFactory;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.DisplayHtmlCommand;
import com.torbetix.wpk.hal.device.driver.impl.vipa.config.VipaCssFileLoader;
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
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.SecondGenAcDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionEndDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;
import com.torbetix.wpk.hal.device.wrapper.HalWrapper;
import com.torbetix.wpk.hal.device.wrapper.exception.WpkDeviceWrapperException;
import com.torbetix.wpk.hal.device.wrapper.objects.ApplicationSettingsWrapper;
import com.torbetix.wpk.hal.device.wrapper.objects.CardInsertStatus;
import com.torbetix.wpk.hal.device.wrapper.objects.CtlsConfigurationWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceInfo;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceWrapperMapper;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayHtmlWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMessageWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.EmvConfigurationWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.ImageFilesWrapper;
import com.torbetix.wpk.hal.device.wrapper.objects.KeyedInputWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.KeyedInputWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.PedInformationWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.PrintReceiptWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.SecondGenAcWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.SecondGenAcWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionEndWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionEndWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.TransactionStartWrapperResult;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * This class implements VipaDeviceWrapper layer for supporting device
 * operations for VX;P400; V240M Device
 */
public class Verifone7816HalWrapperImpl implements HalWrapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(Verifone7816HalWrapperImpl.class);
	/**
	 * Device folder for custom HTML and its support files. loadHtmlFiles puts WPK_PREFIX before
	 * custom HTML names, so "pay.html" lands at "WWW/MAPP/wpk_pay.html", while support files keep
	 * their own names here.
	 */
	private static final String MAPP_LOCATION = "WWW/MAPP/";
	private static final String WPK_PREFIX = "wpk_";
	private static final String LOGO_MIME_TYPE = "image/png";
	/**
	 * Language folders get the upper-cased language code appended as the file name, e.g.
	 * "WWW/MAPP/LANGS/ENG". The contactless hints target below is one fixed file with no code in
	 * its name.
	 */
	private static final String MAPP_LANG_LOCATION = "WWW/MAPP/LANGS/";
	private static final String CARD_APP_LANG_LOCATION = "WWW/CARDAPP/LANGS/";
	private static final String CONTL_HINTS_LANG_LOCATION = "CONTL_HINTS.CFG";


	/**
	 * Mapper and driver are created once per instance and used by every delegating method.
	 * pedConnection and terminalInfo are kept so isConnected and the command-based methods reach
	 * the same terminal.
	 */
	private final DeviceWrapperMapper mapper;
	private final DeviceDriver deviceDriver;
	private final PedConnection pedConnection;
	private final TerminalInfo terminalInfo;

	/**
	 * Folders searched, in this order, for an existing inbuilt HTML file. The first folder that
	 * holds the name is the one overwritten, so this order decides which copy changes when a name
	 * exists in several folders.
	 */
	static private final String[] HTML_FOLDERS = {
			"WWW/CARDAPP/",
			"WWW/CICAPP/",
			"WWW/KEYNJECT/",
			"WWW/MAPP/",
			"WWW/STARTUP/",
	};

	/**
	 * The driver is requested from the factory under the VIPA name for this connection and
	 * terminal, and this one instance serves all later driver calls.
	 */
	public Verifone7816HalWrapperImpl(PedConnection pedConnection,
			TerminalInfo terminalInfo) {
		this.pedConnection = pedConnection;
		this.terminalInfo = terminalInfo;
		mapper = new DeviceWrapperMapper();
		final DeviceDriverFactory deviceDriverFactory = new DeviceDriverFactory();
		deviceDriver = deviceDriverFactory.getDeviceDriver(pedConnection,
				DeviceDreiverName.VIPA, terminalInfo);
	}

	/**
	 * Connection state comes from a driver fetched anew from the factory with the same connection,
	 * name and terminal, not from the stored deviceDriver field.
	 */
	@Override
	public boolean isConnected() {
		final DeviceDriverFactory deviceDriverFactory = new DeviceDriverFactory();
		final DeviceDriver deviceDriverRetVal = deviceDriverFactory
				.getDeviceDriver(pedConnection, DeviceDreiverName.VIPA,
						terminalInfo);
		return deviceDriverRetVal.isConnected();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return null;
	}

	@Override
	public boolean configureImages(ImageFilesWrapper imageFilesWrapper) {
		return false;
	}

	/**
	 * Configuring Application Setting of the Device
	 */
	@Override
	public boolean configureApplicationSetting(
			ApplicationSettingsWrapper applicationSettingsWrapper) {
		// A null mapping result leaves result false and the driver is never called, so false means
		// either nothing mappable was given or the driver reported failure.
		boolean result = false;
		final ApplicationSettingsDriver request = mapper
				.deviceConfigMapper(applicationSettingsWrapper);
		if (request != null) {
			result = deviceDriver
					.configureApplicationSetting(request);
		}
		return result;
	}

	/**
	 * Loading the EMV Configuration in Device.
	 */
	@Override
	public boolean loadEmvConfiguration(EmvConfigurationWrapperParam wrapperObj) {
		// Same null guard as configureApplicationSetting: a null mapped EMV config returns false
		// without touching the device.
		boolean result = false;
		final EmvConfigurationDriverParam request = mapper
				.mapEmvConfig(wrapperObj);
		if (request != null) {
			result = deviceDriver.loadEmvConfiguration(request);
		}
		return result;
	}

	/**
	 * Loading the Ctls Configuration in Device.
	 */
	@Override
	public boolean loadCtlsConfiguration(
			CtlsConfigurationWrapperParam ctlsConfigwrapperObj,
			EmvConfigurationWrapperParam emvConfigwrapperObj) {
		// Both the EMV and the contactless configs must map to non-null objects; if either is
		// null, nothing is sent, no reset happens and false is returned.
		boolean result = false;
		final EmvConfigurationDriverParam capkConfigParam = mapper
				.mapEmvConfig(emvConfigwrapperObj);
		final CtlsConfigurationDriverParam ctlsConfigParam = mapper
				.mapCtlsConfig(ctlsConfigwrapperObj);
		if (capkConfigParam != null && ctlsConfigParam != null) {
			result = deviceDriver.loadCtlsConfiguration(ctlsConfigParam,
					capkConfigParam);
			// After the load, the device gets a hard reset and then its date and time are set.
			// Both run whatever the load returned, and their outcomes do not change the returned
			// value.
			deviceDriver.resetDevice(ResetDeviceParam.HARD_RESET, 0L);
			deviceDriver.setDateTime();
		}

		return result;
	}

	/**
	 * Change Language on Device.
	 */
	@Override
	public boolean updatDeviceLanguage(File... languageFiles) {
		return false;
	}

	@Override
	public boolean setDeviceMode(DeviceMode mode) {
		return false;
	}

	/**
	 * Send request to show and get menu selection
	 */
	@Override
	public DisplayMenuWrapperResult showAndGetMenuSelection(String title,
			MenuStyle style, long timeout,
			DisplayMenuWrapperParam... menuOptions) {
		// Every menu option is mapped into one driver array. Title, style and timeout pass through
		// unchanged, and the driver's selection is mapped back to the wrapper type.
		final DisplayMenuDriverParam[] menuDriverParam = mapper
				.mapToDisplayMenuDriverParam(menuOptions);

		final DisplayMenuDriverResult driverResult = deviceDriver
				.showAndGetMenuSelection(title, style, timeout,
						menuDriverParam);
		return mapper.mapToDisplayMenuWrapperResult(driverResult);
	}

	/**
	 * Send request to get keyed input
	 */
	@Override
	public KeyedInputWrapperResult getKeyedInput(
			KeyedInputWrapperParam keyedInputWrapperParam,
			KeyedInputMode inputMode, long timeout) {

		// Only the parameter object is mapped; inputMode and timeout go to the driver as given.
		final KeyedInputDriverParam keyedInputDriverParam = mapper
				.mapKeyedInputWrapperParamToDriver(keyedInputWrapperParam);
		final KeyedInputDriverResult keyedInputDriverResult = deviceDriver
				.getKeyedInput(keyedInputDriverParam, inputMode, timeout);

		return mapper.mapKeyedInputDriverResultToWrapper(keyedInputDriverResult);
	}

	/**
	 * Send request to perform keyed transaction
	 */
	@Override
	public TransactionStartWrapperResult performKeyedTransaction(
			TransactionStartWrapperParam emvTransactionStartParam,
			MessageCallback messageCallback) {
		// Uses the same start-param and start-result mappings as readCardData and
		// performFirstGenAc, so all three return the same wrapper type.
		final TransactionStartDriverParam startDriverParam = mapper
				.mapTransactionStartParamWrapperToDriver(emvTransactionStartParam);

		final TransactionStartDriverResult driverResult = deviceDriver
				.performKeyedTransaction(startDriverParam, messageCallback);
		return mapper.mapTransactionStartResultDriverToWrapper(driverResult);
	}

	@Override
	public String getDeviceSerial() {
		return null;
	}

	/**
	 * Calls the abort comand method in DeviceDreiver.
	 */
	@Override
	public void abortCommand() {
		deviceDriver.abortCommand();
	}

	/**
	 * Method to retrieve pedInfo.
	 *
	 * @return pedInfo result
	 */
	@Override
	public PedInformationWrapperResult getPedInformation() {
		return null;
	}

	@Override
	public ConfirmationSelection getDisplayConfirmation(int timeout) {
		return deviceDriver.getDisplayConfirmation(timeout);
	}

	@Override
	public CardInsertStatus getCardInsertStatus() {
		return null;
	}

	/**
	 * Reader enable and disable pass the mode straight to the driver and return its boolean
	 * unchanged.
	 */
	@Override
	public boolean disableDeviceReader(DeviceReaderModes deviceReaderModes) {
		return deviceDriver.disableDeviceReader(deviceReaderModes);
	}

	@Override
	public boolean enableDeviceReader(DeviceReaderModes deviceReaderModes) {
		return deviceDriver.enableDeviceReader(deviceReaderModes);
	}

	/**
	 * This method calls the perform Second Gen AC from DeviceDriver via
	 * setting the parameters.
	 */
	@Override
	public SecondGenAcWrapperResult performSecondGenAc(
			SecondGenAcWrapperParam secondGenAcWrapperParam) {
		// The mapped second Gen AC parameters go to the driver, and its result is converted back
		// with mapDriverResultToWrapper.
		final SecondGenAcDriverParam secondGenAcParam = mapper
				.mapSecondGenWrapperParam(secondGenAcWrapperParam);
		final SecondGenAcDriverResult driverResult = deviceDriver
				.performSecondGenAc(secondGenAcParam);
		return mapper.mapDriverResultToWrapper(driverResult);
	}

	/**
	 * Performs end transaction functioanlity calling the associated driver
	 * method
	 */
	@Override
	public TransactionEndWrapperResult endTransaction(
			TransactionEndWrapperParam transactionEndWrapperParam,
			MessageCallback messageCallback) {
		final TransactionEndDriverParam transactionEndDriverParam = mapper
				.mapTransactionEndWrapperParam(transactionEndWrapperParam);
		// The message callback is handed to the driver unchanged; only the parameter and the
		// result go through the mapper.
		final TransactionEndDriverResult driverResult = deviceDriver
				.endTransaction(transactionEndDriverParam, messageCallback);
		return mapper.mapTransactionEnd(driverResult);
	}

	/**
	 * Display sequence of message.
	 *
	 * @param command the display message command
	 * @return boolean(isDisplayed value)
	 */
	@Override
	public boolean displayMessages(DisplayMessageWrapperParam... command) {
		// Every command in the varargs is mapped into one array and sent in a single driver call,
		// so the whole sequence gets one boolean result.
		final DisplayMessageDriverParam[] commandDriverParam = mapper
				.mapToDisplayCommandDriverParam(command);
		return deviceDriver.displayMessages(commandDriverParam);
	}

	/**
	 * Calls Reset device using DeviceDriver
	 *
	 * @param resetType
	 *            command with which device can be reset
	 * @return ResetDevice ResetDevice
	 */
	@Override
	public ResetDevice resetDevice(ResetDeviceParam resetType) {
		// Passes 0L as the second argument, the same value loadCtlsConfiguration uses for its hard
		// reset.
		return deviceDriver.resetDevice(resetType, 0L);
	}

	/**
	 * Method For Getting Card Status.
	 *
	 * @return CardStatusValues CardStatusValues
	 */
	@Override
	public CardStatusValues enableReaderAndGetCardStatus(
			DeviceReaderModes deviceReaderModes, long timeOutSeconds) {
		return deviceDriver.enableReaderAndGetCardStatus(deviceReaderModes,
				timeOutSeconds);
	}

	/**
	 * Send request to perform swipe & dip functionality
	 */
	@Override
	public TransactionStartWrapperResult readCardData(
			TransactionStartWrapperParam cardDataReaderWrapperParam,
			MessageCallback messageCallback) {
		// Returns the same TransactionStartWrapperResult type that performFirstGenAc accepts as
		// its card-data argument.
		final TransactionStartDriverParam cardDataReaderParam = mapper
				.mapTransactionStartParamWrapperToDriver(cardDataReaderWrapperParam);

		final TransactionStartDriverResult driverResult = deviceDriver
				.readCardData(cardDataReaderParam, messageCallback);
		return mapper.mapTransactionStartResultDriverToWrapper(driverResult);
	}

	/**
	 * Send request to perform first generation AC functionality
	 */
	@Override
	@Loggable
	public TransactionStartWrapperResult performFirstGenAc(
			TransactionStartWrapperParam emvTransactionStartParam,
			TransactionStartWrapperResult cardDataReaderWrapperResult,
			MessageCallback messageCallback) {
		// Both the start parameters and an earlier card-read result, such as the one readCardData
		// returns, are mapped back into driver form so the driver receives them together.
		final TransactionStartDriverParam startDriverParam = mapper
				.mapTransactionStartParamWrapperToDriver(emvTransactionStartParam);
		final TransactionStartDriverResult cardDataReaderResult = mapper
				.mapTransactionStartResultWrapperToDriver(cardDataReaderWrapperResult);
		final TransactionStartDriverResult driverResult = deviceDriver
				.performFirstGenAc(startDriverParam, cardDataReaderResult,
						messageCallback);
		return mapper.mapTransactionStartResultDriverToWrapper(driverResult);
	}

	/**
	 * Check for sRED enable/disable
	 *
	 * @return true if sred is enable in the device
	 */
	@Override
	public boolean isSredEnable() {
		return deviceDriver.isSredEnable();
	}

	@Override
	public ResponseCodes printReceipt(PrintReceiptWrapperParam command) {
		// The receipt command is mapped, but the driver's ResponseCodes value is returned without
		// mapping.
		final PrintReceiptDriverParam receiptDriverParams = mapper
				.mapToPrintCommandDriverParam(command);
		return deviceDriver.printReceipt(receiptDriverParams);
	}

	@Override
	public DccResponseParameter performDccOnDevice(final DccResponse dccResponse) {
		return deviceDriver.performDccOnDevice(dccResponse);
	}

	@Override
	public CashBackResponseParameter performCashBackOnDevice(int availableCashBacklimit, MessageCallback messageCallback) {
		return deviceDriver.performCashBackOnDevice(availableCashBacklimit, messageCallback);
	}

	@Override
	public boolean isCashBackEnableCard(String cashBackIndicator) {
		return deviceDriver.isCashBackEnableCard(cashBackIndicator);
	}

	/**
	 * Load css file to device.
	 *
	 * @param cssFile path to css file
	 * @return status of injection operation
	 */
	@Override
	public boolean loadVipaCssFile(File cssFile) {
		// The PED identifier is read first; it picks the bundled CSS resource when no usable
		// caller file is given.
		final PedIdentifier ped = pedConnection.getConnectionDetail().getPedIdentifier();
		InputStream inputStream = null;

		// A caller file is used only if it is non-null and exists. A missing file falls through to
		// the bundled default instead of failing.
		if (cssFile != null && cssFile.exists()) {
			try {
				// FileInputStream can still fail on an existing path, for example a directory or
				// an unreadable file, and that case becomes a FILE_NOT_FOUND wrapper exception.
				inputStream = new FileInputStream(cssFile);
			} catch (FileNotFoundException ex) {
				LOGGER.error("ERROR_MSG", ex, () -> "VIPA.CSS File not found");
				throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorCode(),
						WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorMessage(), ex.toString(), "wpk-hal-device-wrapper : loadVipaCssFile()",
						WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorRecoveryAction(), ex);
			}
		}

		// Each listed model loads its bundled vipa.css through the thread's context class loader
		// only when no caller stream was opened. For example, a P400 with cssFile null reads
		// "css_files/P400/vipa.css".
		switch (ped) {
			case VERIFONE_VX820:
				if (inputStream == null) {
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("css_files/Vx820/vipa.css");
				}
				break;
			case VERIFONE_V240M:
				if (inputStream == null) {
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("css_files/v240m/vipa.css");
				}
				break;
			case VERIFONE_P400:
				if (inputStream == null) {
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("css_files/P400/vipa.css");
				}
				break;
			// For any other model, only the caller's file can supply the stream.
			default:
		}

		// Injection goes over the raw PedConnection through VipaCssFileLoader, not the shared
		// driver. Its IOException becomes a FILE_NOT_LOADED wrapper exception.
		final VipaCssFileLoader cssFileLoader = new VipaCssFileLoader(pedConnection);
		try {
			return cssFileLoader.injectCssFile(inputStream);
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex, () -> "VIPA.CSS Injection failed");
			throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), ex.toString(), "wpk-hal-device-wrapper : loadVipaCssFile()",
					WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction(), ex);
		}
	}

	@Override
	public DisplayHtmlWrapperResult displayHtml(String appName, Map<String, String> userInputMap, long timeout, boolean isActionRequired) {
		// Builds a command on the connection directly and shares only the mapper. appName, the
		// input map, timeout and isActionRequired pass through unchanged.
		final DisplayHtmlCommand displayHtmlCommand = new DisplayHtmlCommand(pedConnection);
		final DisplayHtmlDriverResult displayHtmlDriverResult = displayHtmlCommand.displayHtml(appName, userInputMap, timeout, isActionRequired);
		return mapper.mapDisplayHtmlDriverResultToWrapper(displayHtmlDriverResult);

	}

	/**
	 * Load Html file to device.
	 *
	 * @param htmlFile   path to html file
	 * @param fileType html file type
	 * @param supportedFiles list of files to support html file
	 * @return status of injection operation
	 */
	@Override
	public boolean loadHtmlFiles(File htmlFile, List<File> supportedFiles, HtmlFileType fileType) {

		// Records whether the inbuilt search found a matching folder; it is read only after the
		// folder loop ends.
		boolean isInbuiltFileFound = false;
		// A null, missing or non-regular htmlFile, such as a directory, goes to the else branch
		// and throws FILE_NOT_FOUND. The method either returns true or throws, and never returns
		// false.
		if (htmlFile != null && htmlFile.exists() && htmlFile.isFile()) {

			try {
				// A null fileType is handled as custom HTML, the same as any non-INBUILT type.
				if (fileType != null && fileType.equals(HtmlFileType.INBUILT_HTML)) {

					/*
					 *  An inbuilt HTML file lives in one of the predefined folders,
					 *  so it is overwritten in the folder where it already exists.
					 */
					for (final String folder: HTML_FOLDERS) {
						// We are checking for inbuilt html file name in Each folder,
						if (deviceDriver.isFileExist(folder + htmlFile.getName())) {
							// On a match, the local file's bytes are written to that same device
							// path, and a false result from loadFile throws FILE_NOT_LOADED.
							isInbuiltFileFound = true;
							//If file name exist in that folder we are loading to same location.
							final boolean htmlFileResult =  deviceDriver.loadFile(folder  + htmlFile.getName(),
									Files.readAllBytes(htmlFile.toPath()));
							if (!htmlFileResult) {
								throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
										WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), "Unable to load " + htmlFile.getName() + " Html File",
										"wpk-hal-device-wrapper : loadHtmlFiles()",
										WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction());
							}
							// Stops at the first match, so later folders holding the same name are
							// not checked or changed.
							break;
						}
					}
					// if we are unable to locate the same html file name inside this folder then we are throwing error message
					if (!isInbuiltFileFound) {
						// No folder held the name, so the method throws before any support file is
						// loaded.
						throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
								WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), "Unable to load INBUILT " + htmlFile.getName() + "Html File",
								"wpk-hal-device-wrapper : loadHtmlFiles()", WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction());
					}
				} else {
					// Custom HTML always goes under WWW/MAPP/ with the wpk_ prefix, e.g.
					// "pay.html" becomes "WWW/MAPP/wpk_pay.html".
					final boolean htmlFileResult = deviceDriver.loadFile(MAPP_LOCATION + WPK_PREFIX
							+ htmlFile.getName(), Files.readAllBytes(htmlFile.toPath()));
					if (!htmlFileResult) {
						throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
								WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), "Unable to load " + htmlFile.getName() + " Html File",
								"wpk-hal-device-wrapper : loadHtmlFiles()", WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction());
					}
				}


				// Support files load after the HTML in both branches, always into WWW/MAPP/
				// without prefix, e.g. "logo.png" becomes "WWW/MAPP/logo.png". A null list skips
				// this step. The first failing file throws and the rest are skipped, while files
				// already written stay on the device.
				if (supportedFiles != null) {
					for (final File supportedFile : supportedFiles) {
						final boolean supportedFileResult = deviceDriver.loadFile(MAPP_LOCATION
										+ supportedFile.getName(),
								Files.readAllBytes(supportedFile.toPath()));
						if (!supportedFileResult) {
							throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
									WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), "Unable to load " + supportedFile.getName() + " File",
									"wpk-hal-device-wrapper : loadHtmlFiles()", WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction());
						}
					}
				}
			} catch (final IOException ex) {
				// An IOException from reading any local file, the HTML or a support file, becomes
				// FILE_NOT_LOADED with the cause attached.
				LOGGER.error("ERROR_MSG", ex, () -> "loadHtmlFiles");
				throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorCode(),
						WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorMessage(), ex.toString(),
						"wpk-hal-device-wrapper : loadHtmlFiles()", WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED.getErrorRecoveryAction(), ex);
			}
		} else {
			LOGGER.error("ERROR_MSG", () -> "loadHtmlFiles");
			throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorMessage(),
					"Html File Not Found", "wpk-hal-device-wrapper : loadHtmlFiles()", WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND.getErrorRecoveryAction());
		}
		return true;
	}

	@Override
	public boolean loadImageLogo(File logo) {
		// The outer try catches the IOException that isValidLogo's content-type probe can raise.
		try {
			// A null logo returns false without an exception, unlike a missing or invalid file,
			// which throws.
			if (logo == null) {
				LOGGER.info("LOGO_FILE_NOT_UPDATED");
				return false;
			} else if (!logo.exists() || !logo.isFile() || !isValidLogo(logo)) {
				LOGGER.info("LOGO_FILE_NOT_UPDATED");
				throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorCode(),
						WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorMessage(),
						"Logo file not present or not a valid logo file", "wpk-hal-device-wrapper : loadImageLogo()",
						WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorRecoveryAction());
			} else {
				try {
					// The logo is always written to the fixed device name vflogo.png, whatever the
					// local file is called.
					return deviceDriver.loadFile("vflogo.png", Files.readAllBytes(logo.toPath()));
				} catch (FileNotFoundException ex) {
					LOGGER.error("ERROR_MSG", ex, () -> "loadImageLogo");
					throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorCode(),
							WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorMessage(), ex.toString(), "wpk-hal-device-wrapper : loadImageLogo()",
							WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorRecoveryAction());
				} catch (final IOException ex) {
					LOGGER.error("ERROR_MSG", ex, () -> "loadImageLogo");
					throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorCode(),
							WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorMessage(), ex.toString(), "wpk-hal-device-wrapper : loadImageLogo()",
							WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorRecoveryAction());
				}
			}
		} catch (final IOException ex) {
			LOGGER.error("ERROR_MSG", ex, () -> "loadImageLogo");
			throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorCode(),
					WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorMessage(), ex.toString(), "wpk-hal-device-wrapper : loadImageLogo()",
					WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED.getErrorRecoveryAction(), ex);
		}
	}

	/**
	 * Updates file
	 *
	 * @param fileLocation file location
	 * @param fileName     file name
	 * @param fileData     byte of che file
	 * @return ResponseCodes
	 */
	@Override
	public ResponseCodes updateFile(final String fileLocation, final String fileName,
			final byte[] fileData) {
		// No separator is inserted, so fileLocation must end with one: "WWW/MAPP/" + "a.html"
		// gives "WWW/MAPP/a.html".
		final String filePath = fileLocation + fileName;
		final boolean isFileUploaded = deviceDriver.loadFile(filePath, fileData);
		// The driver's boolean becomes UPDATE_FILE_SUCCESS or UPDATE_FILE_FAILURE; no exception is
		// thrown on failure.
		if (isFileUploaded) {
			return ResponseCodes.UPDATE_FILE_SUCCESS;
		} else {
			return ResponseCodes.UPDATE_FILE_FAILURE;
		}
	}

	/**
	 * Method to load Mapp file and Cardapp File
	 *
	 * @param  multiLanguageFileParam contains param of language files
	 */
    @Override
    public void loadMultiLanguageFile(final MultiLanguageFileParam multiLanguageFileParam) {

	    // A null param, or a null in any of the five fields read below, makes the method return
	    // silently with nothing loaded and the injected flag untouched.
	    if (multiLanguageFileParam != null) {
		    String languageCode = multiLanguageFileParam.getLanguageCode();
	    	final String languageName = multiLanguageFileParam.getLanguageName();
	    	final File cardAppLangFile = multiLanguageFileParam.getCardAppLanguageFile();
	    	final File contlHintsFile = multiLanguageFileParam.getContlHintsFile();
	    	final File mappLangFile = multiLanguageFileParam.getMappLanguageFile();

		    if (languageCode != null && languageName != null && cardAppLangFile != null && contlHintsFile != null
				    && mappLangFile != null) {

		    	// The code is upper-cased before it is checked and used, so "eng" becomes "ENG"
		    	// and targets "WWW/MAPP/LANGS/ENG". "en" or "e1g" fail the three-letter check and
		    	// throw.
		    	languageCode = languageCode.toUpperCase();
			    if (languageCode.length() != 3 || !languageCode.matches("^[a-zA-Z]*$")) {
				    throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_CODE_NOT_VALID.getErrorCode(),
						    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_CODE_NOT_VALID.getErrorMessage(),
							"Multi language code invalid",
						    "wpk-hal-device-wrapper : loadMultiLanguageFile()",
						    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_CODE_NOT_VALID.getErrorRecoveryAction());
			    }

			    // All three files must exist and be regular files. This runs after the code check,
			    // so an invalid code is reported even if files are also missing.
			    if (!cardAppLangFile.exists() || !cardAppLangFile.isFile() || !mappLangFile.exists()
					    || !mappLangFile.isFile() || !contlHintsFile.exists() || !contlHintsFile.isFile()) {
				    throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_NOT_FOUND.getErrorCode(),
						    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_NOT_FOUND.getErrorMessage(),
						    "Multi language file not found",
						    "wpk-hal-device-wrapper : loadMultiLanguageFile()",
						    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_NOT_FOUND.getErrorRecoveryAction());
			    }
			    // loadLanguageFile returns true or throws, so this call only ever sets the flag to
			    // true; after a failure it is left as it was.
			    multiLanguageFileParam.setLanguageFileInjected(loadLanguageFile(cardAppLangFile, mappLangFile, contlHintsFile, languageCode));
		    }
	    }
    }

    /**
	 * Selct Display Language
	 *
	 * @param  languageCode
	 * @return boolean
	 */
    @Override
    public boolean selectDisplayLanguage(String languageCode) {
	    // The code is passed as given, without the upper-casing and validation that
	    // loadMultiLanguageFile applies.
	    return deviceDriver.selectLanguage(languageCode);
    }

    /**
	 * Firmware Upgrade
	 *
	 * @param  retryCount
	 * @param  metaFile
	 * @return boolean
	 */
    @Override
    public boolean upgradeFirmware(int retryCount, File metaFile) {
	    return deviceDriver.upgradeFirmware(retryCount, metaFile);
    }

    /**
     * Load Language files in to PED.
     *
     * @param  cardAppLangFile
     * @param  mappLangFile
     * @param  contlHintsFile
     * @param  languageCode
     * @return boolean
     */
    private boolean loadLanguageFile(File cardAppLangFile, File mappLangFile, File contlHintsFile,
                                     String languageCode) {
    	try {
		    // All three writes run, in the order MAPP, CARDAPP, hints, before any result is
		    // checked. If the MAPP write fails and the other two succeed, those two files stay on
		    // the device and the exception is still thrown.
		    final boolean isMappFileLoaded = deviceDriver.loadFile(MAPP_LANG_LOCATION + languageCode,
				    Files.readAllBytes(mappLangFile.toPath()));

		    final boolean isCardAppFileLoaded = deviceDriver.loadFile(CARD_APP_LANG_LOCATION + languageCode,
				    Files.readAllBytes(cardAppLangFile.toPath()));

		    // The hints file has a fixed device name with no language code, so loading a second
		    // language replaces the hints written for the first.
		    final boolean isContlHintsFileLoaded = deviceDriver.loadFile(CONTL_HINTS_LANG_LOCATION,
				    Files.readAllBytes(contlHintsFile.toPath()));

		    if (!(isMappFileLoaded && isCardAppFileLoaded && isContlHintsFileLoaded)) {
			    throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorCode(),
					    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorMessage(),
					    "Multi language file loading failed",
					    "wpk-hal-device-wrapper : loadMultiLanguageFile()",
					    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorRecoveryAction());
		    } else {
		    	return true;
		    }
	    }
	    catch (final IOException ex) {
		    // An error reading any of the three local files aborts the remaining writes and
		    // becomes LOADING_FAILED with the cause attached.
		    throw new WpkDeviceWrapperException(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorCode(),
				    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorMessage(), ex.toString(),
				    "wpk-hal-device-wrapper : loadMultiLanguageFile()",
				    WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_LOADING_FAILED.getErrorRecoveryAction(), ex);
	    }
    }

    /**
	 * Method to check whether logo file is valid or not as per mime type
	 *
	 * @param logo file
	 * @return true = if file mime type is as expected else false
	 */
    private boolean isValidLogo(File logo) throws IOException {

	    // Files.probeContentType relies on the installed file type detectors and may return null
	    // when it cannot tell. Null never equals LOGO_MIME_TYPE, so such a file is rejected.
	    final String mimetype = Files.probeContentType(logo.toPath());
	    return LOGO_MIME_TYPE.equals(mimetype);

    }
}

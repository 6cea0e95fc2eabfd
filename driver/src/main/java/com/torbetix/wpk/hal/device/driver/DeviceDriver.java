/*
 * Declares every command the wrapper can send to a PED through one interface. Setup and control
 * commands report success as a boolean. Card reads, keyed entry, menus, the GenAC steps and
 * transaction end return result objects, and printReceipt answers with a ResponseCodes.
 * performFirstGenAc takes a TransactionStartDriverResult like the one readCardData returns,
 * together with the same start param, so a card read comes before it.
 */
package com.torbetix.wpk.hal.device.driver;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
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

import java.io.File;

/**
 * The commands a PED driver offers the wrapper: configuration, reset, display and input, card
 * reading and the EMV steps, printing, DCC and cash back, and file loading.
 */
public interface DeviceDriver {

	boolean isConnected();

	DeviceDriverInfo getDeviceInfo();

	boolean configureImages(ImageFilesDriver imageFilesDriver);

	boolean configureApplicationSetting(ApplicationSettingsDriver applicationSettingsDriver);

	boolean loadEmvConfiguration(EmvConfigurationDriverParam emvConfigurationDriverParam);

	/**
	 * Takes the EMV configuration as well as the contactless one, so both must be built before
	 * this call.
	 */
	boolean loadCtlsConfiguration(CtlsConfigurationDriverParam ctlsConfigurationDriverParam,
			EmvConfigurationDriverParam emvConfigurationDriverParam);

	/**
	 * Accepts any number of files, none included, such as the three a MultiLanguageFileParam
	 * holds.
	 */
	boolean updatDeviceLanguage(File... files);

	/**
	 * Timeouts are a long here and in most commands but an int for getDisplayConfirmation, and the
	 * interface fixes no unit.
	 */
	ResetDevice resetDevice(ResetDeviceParam resetType, long timeout);

	/**
	 * Unlike enableDeviceReader, this also takes a timeout and returns a CardStatusValues instead
	 * of a boolean.
	 */
	CardStatusValues enableReaderAndGetCardStatus(DeviceReaderModes mode, long timeout);

	boolean disableDeviceReader(DeviceReaderModes mode);

	boolean enableDeviceReader(DeviceReaderModes mode);

	SecondGenAcDriverResult performSecondGenAc(SecondGenAcDriverParam secondGenDriverParam);

	ConfirmationSelection getDisplayConfirmation(int timeout);

	boolean displayMessages(DisplayMessageDriverParam... command);

	DisplayMenuDriverResult showAndGetMenuSelection(String title, MenuStyle style, long timeout,
			DisplayMenuDriverParam... menuOptions);

	TransactionEndDriverResult endTransaction(TransactionEndDriverParam transactionEndDriverParam,
			MessageCallback messageCallback);

	/**
	 * Has the same signature as CardDataReader.readCardData, so an implementation can hand the
	 * call to such a reader.
	 */
	TransactionStartDriverResult readCardData(TransactionStartDriverParam cardDataReaderParam,
			MessageCallback messageCallback);

	TransactionStartDriverResult performFirstGenAc(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback);

	boolean isSredEnable();

	KeyedInputDriverResult getKeyedInput(KeyedInputDriverParam keyedInputDriverParam, KeyedInputMode inputMode,
			long timeout);

	/**
	 * Takes no argument and returns nothing, so it names no command to abort.
	 */
	void abortCommand();

	TransactionStartDriverResult performKeyedTransaction(TransactionStartDriverParam transactionStartDriverParam,
			MessageCallback messageCallback);

	ResponseCodes printReceipt(PrintReceiptDriverParam receiptDriverParams);

	DccResponseParameter performDccOnDevice(DccResponse dccResponse);

	/**
	 * The limit is an int with no unit fixed here, unlike the text amounts of the transaction
	 * param.
	 */
	CashBackResponseParameter performCashBackOnDevice(int cashBackLimit, MessageCallback messageCallback);

	boolean isCashBackEnableCard(String cashBackIndicator);

	/**
	 * Takes the file's bytes and target path; isFileExist takes a name, so a caller can check for
	 * a file before loading it.
	 */
	boolean loadFile(String filePath, byte[] fileData);

	boolean selectLanguage(String languageCode);

	boolean upgradeFirmware(int retryCount, File metaFile);

	/**
	 * Takes no time value, so the implementation chooses the time it writes.
	 */
	boolean setDateTime();

	boolean isFileExist(String fileName);
}

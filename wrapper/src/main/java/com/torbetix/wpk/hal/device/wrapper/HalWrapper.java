package com.torbetix.wpk.hal.device.wrapper;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.DeviceMode;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.objects.MultiLanguageFileParam;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.HtmlFileType;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.wrapper.objects.ApplicationSettingsWrapper;
import com.torbetix.wpk.hal.device.wrapper.objects.CardInsertStatus;
import com.torbetix.wpk.hal.device.wrapper.objects.CtlsConfigurationWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceInfo;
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

import java.io.File;
import java.util.List;
import java.util.Map;

public interface HalWrapper {

    /**
     * This method checks device is connected to the terminal or not.
     *
     * @return {@code true} if device is connected to terminal.
     */
    boolean isConnected();

    /**
     * This method will return the available device features.
     *
     * @return {@link PedInformationWrapperResult} returns the object of available pedFeatures.
     */
    PedInformationWrapperResult getPedInformation();

    /**
     * This method will display the message on the device.
     *
     * @param messages {@link DisplayMessageWrapperParam} message to be displayed.
     * @return {@code true} if message is displayed to device successfully.
     */
    boolean displayMessages(DisplayMessageWrapperParam... messages);

    /**
     * This method will set the device to particular mode.
     *
     * @param deviceMode {@link DeviceMode} mode to be set.
     * @return {@code true} if device is set to required mode successfully.
     */
    boolean setDeviceMode(DeviceMode deviceMode);

    /**
     * This method will return the menu selection result after menu selection.
     *
     * @return {@link DisplayMenuWrapperResult} menu selection result.
     */
    DisplayMenuWrapperResult showAndGetMenuSelection(String headingText,
                                                     MenuStyle menuStyle,
                                                     long displayTimeoutMs,
                                                     DisplayMenuWrapperParam... menuItems);

    /**
     * This method will return the keyed input result after getting input via keypad.
     *
     * @return {@link KeyedInputWrapperResult} keyed input result
     */
    KeyedInputWrapperResult getKeyedInput(KeyedInputWrapperParam keyedInputWrapperParam,
                                          KeyedInputMode keyedInputMode,
                                          long displayTimeoutMs);

    /**
     * This method will perform keyed transaction.
     *
     * @return {@link TransactionStartWrapperResult} return the object of Transaction start trackData.
     */
    TransactionStartWrapperResult performKeyedTransaction(TransactionStartWrapperParam txParams,
                                                          MessageCallback callback);

    /**
     * This method will return the string, which is serial number of device.
     *
     * @return {@link String} returns serial number.
     */
    String getDeviceSerial();

    /**
     * This method will display confirmation to device.
     *
     * @param timeout milliseconds to wait for the answer.
     * @return {@link ConfirmationSelection} User response for confirmation.
     */
    ConfirmationSelection getDisplayConfirmation(final int timeout);

    /**
     * This method will abort to current payment transaction.
     */
    void abortCommand();

    /**
     * This method will call the device on inserted or removed status of smart card and magnetic card status.
     *
     * @return {@link CardInsertStatus} contains all status of card inserted or not.
     */
    CardInsertStatus getCardInsertStatus();

    /**
     * This method will disable to specified device reader.
     *
     * @param readerMode {@link DeviceReaderModes} state to disable the device.
     * @return {@code true} if device is successfully disabled.
     */
    boolean disableDeviceReader(DeviceReaderModes readerMode);

    /**
     * This method will enable to specified device reader.
     *
     * @param readerMode {@link DeviceReaderModes} state to enable the device.
     * @return {@code true} if device is successfully enabled.
     */
    boolean enableDeviceReader(DeviceReaderModes readerMode);

    /**
     * This method will process the second generate AC message to EMV device.
     *
     * @param secondGenAcWrapperParam {@link SecondGenAcWrapperParam} contains the issuer script information.
     * @return {@link SecondGenAcWrapperResult} contains the 2nd generate AC status.
     */
    SecondGenAcWrapperResult performSecondGenAc(SecondGenAcWrapperParam secondGenAcWrapperParam);

    /**
     * This method will end the transaction by executing card reader and printer process.
     *
     * @param transactionEndWrapperParam {@link TransactionEndWrapperParam} contains the transaction end parameter.
     * @return {@link TransactionEndWrapperResult} receipt printing result.
     */
    TransactionEndWrapperResult endTransaction(TransactionEndWrapperParam transactionEndWrapperParam,
                                               MessageCallback messageCallback);

    /**
     * This method will reset the device and receive the result as {@link ResetDevice}.
     *
     * @param resetDeviceParam {@link ResetDeviceParam} contains the reset parameters.
     * @return {@link ResetDevice} reset device result.
     */
    ResetDevice resetDevice(ResetDeviceParam resetDeviceParam);

    /**
     * This method will perform enables the reader and returns the card status.
     *
     * @param readerMode       {@link DeviceReaderModes} mode to enable.
     * @return {@link CardStatusValues} Card status enum.
     */
    CardStatusValues enableReaderAndGetCardStatus(DeviceReaderModes readerMode,
                                                  long timeoutMs);

    /**
     * It contains three different logic method.
     * <ol>
     * <li>IsCtlsReadRequired</li>
     * <li>Read ICC Card</li>
     * <li>Read MSR Card</li>
     * </ol>
     *
     * @param txInParam {@link TransactionStartWrapperParam} contains the transaction start data.
     * @return {@link TransactionStartWrapperResult} TransactionStart out parameter.
     */
    TransactionStartWrapperResult readCardData(TransactionStartWrapperParam txInParam,
                                               MessageCallback callback);

    /**
     * This method will perform EMV transaction based on card read type and receives the result as {@link TransactionStartWrapperResult}
     *
     * @param txInParam              TransactionStart inParam
     * @param txCardReadResponse     contains the {@link TransactionStartWrapperResult} Object.
     * @return {@link TransactionStartWrapperResult} first generate AC result.
     */
    TransactionStartWrapperResult performFirstGenAc(TransactionStartWrapperParam txInParam,
                                                    TransactionStartWrapperResult txCardReadResponse,
                                                    MessageCallback callback);

    /**
     * Checks whether SRED is enabled on the device.
     */
    boolean isSredEnable();

    /**
     * This method is responsible to print the receipt on device.
     *
     * @param printReceiptParam : object of PrintReceiptParam
     * @return Returns {@link ResponseCodes} Success if document was printed successfully
     */
    ResponseCodes printReceipt(PrintReceiptWrapperParam printReceiptParam);


    /**
     * This method call the device to fetch the dcc response. which currency wants to continue.
     *
     * @param dccResponse {@link DccResponse} Merchant currency details.
     * @return Returns {@link DccResponseParameter}  containing dccResponse, processedAmountValue and status.
     */
    DccResponseParameter performDccOnDevice(DccResponse dccResponse);

    /**
     * Performs the cash back selection on the device.
     */
    CashBackResponseParameter performCashBackOnDevice(int cashBackLimit, MessageCallback messageCallback);

    /**
     * Checks is the card supports cash back feature or not.
     *
     * @param cashBackIndicator {@link String}
     * @return {@link boolean} status of the card.
     */
    boolean isCashBackEnableCard(String cashBackIndicator);

    /**
     * Loads the VIPA css file onto the device.
     *
     * @param cssFile {@link File}  css file.
     */
    boolean loadVipaCssFile(File cssFile);

    /**
     * This method will used for parsing html data onto device for display.
     *
     * @param html         {@link String} html screen input
     * @param userInputMap {@link Map} user input given key value.
     * @param timeout      {@link long} maximum time to wait of user input.
     * @return {@link DisplayHtmlWrapperResult}
     */
    DisplayHtmlWrapperResult displayHtml(String html,
                                         Map<String, String> userInputMap,
                                         long timeout,
                                         boolean isInputRequired);


    /**
     * This method will load the html files from given directory to devices.
     *
     * @param htmlFile       {@link File} html file to load.
     * @param supportedFiles {@link List} of files supporting the html file.
     * @return {@link boolean} status of file copy.
     */
    boolean loadHtmlFiles(File htmlFile, List<File> supportedFiles, HtmlFileType fileType);

    /**
     * This method will used to update the image on device.
     *
     * @param imageFile {@link File} image file.
     * @return {@link boolean} true if image update successfully.
     */
    boolean loadImageLogo(File imageFile);

    /**
     * This method will read from device and imports the Directory of translation file on terminal.
     *
     * @param multiLanguageFileParam {@link MultiLanguageFileParam} object.
     */
    void loadMultiLanguageFile(MultiLanguageFileParam multiLanguageFileParam);

    /**
     * This method will select the display language on the device.
     *
     * @param language String contains the language to select.
     * @return {@code true} if language is selected successfully.
     */
    boolean selectDisplayLanguage(String language);

    /**
     * This method will load the EMV configuration file from input.
     *
     * @param emvConfigurationWrapperParam {@link EmvConfigurationWrapperParam} contains EMV configuration details.
     * @return {@code true} if load EMV configuration is successful.
     */
    boolean loadEmvConfiguration(EmvConfigurationWrapperParam emvConfigurationWrapperParam);


    /**
     * This method will configure application setting.
     *
     * @param appSettings {@link ApplicationSettingsWrapper} Application setting details.
     * @return {@code true} if application setting is successfully configured.
     */
    boolean configureApplicationSetting(ApplicationSettingsWrapper appSettings);

    /**
     * This method will firmware update.
     *
     * @param retryCount   {@link int} retries of each file upload.
     * @param metaFile     {@link File} meta file of the firmware package.
     * @return {@code true} if device update initiated.
     */
    boolean upgradeFirmware(int retryCount, File metaFile);

    /**
     * This method will configure Card acceptance image.
     *
     * @param imageFilesWrapper {@link ImageFilesWrapper}.
     * @return {@code true} if card acceptance image is successfully updated.
     */
    boolean configureImages(ImageFilesWrapper imageFilesWrapper);

    /**
     * This method will load CTLS configuration file from input.
     *
     * @param ctlsConfigurationParam {@link CtlsConfigurationWrapperParam} contains Ctls configuration details.
     * @param emvConfigurationParam  {@link EmvConfigurationWrapperParam} contains Emv configuration details.
     * @return {@code true} if CTLS configuration is success.
     */
    boolean loadCtlsConfiguration(CtlsConfigurationWrapperParam ctlsConfigurationParam,
                                  EmvConfigurationWrapperParam emvConfigurationParam);

    /**
     * This method will update the device language files.
     *
     * @param uploadFile {@link File} language files to transfer to device.
     * @return {@code true} if upload file is successful.
     */
    boolean updatDeviceLanguage(File... uploadFile);

    /**
     * This method will load file onto device.
     *
     * @param virtualPath {@link String} target location on device.
     * @param fileName    {@link String} name of the file to transfer to device.
     * @param fileData  {@link  byte} file content to be written.
     * @return {@link ResponseCodes} result of the file upload.
     */
    ResponseCodes updateFile(String virtualPath,String fileName, byte [] fileData);

    /**
     * This method will return device info.
     *
     * @return {@link DeviceInfo} device information which contains
     * <ol>
     *     <li> DeviceType
     *     <li> SerialNumber
     * </ol>
     */
    DeviceInfo getDeviceInfo() ;

}

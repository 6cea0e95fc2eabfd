/*
 * Declares the commands a connected device offers to payment logic: connecting, disconnecting and
 * listing comm ports, reading device details and serial, switching mode, showing messages, menus,
 * HTML pages and confirmations, taking keyed input, printing receipts, running DCC and cashback
 * prompts on the device, and updating a file on it. Only signatures are given here, so timeouts,
 * return codes and the effect of a request id depend on each implementation.
 */
package com.torbetix.wpk.logic.helpercmd;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.DeviceMode;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceInfo;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayHtmlResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuLogicResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuParam;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMessageParam;
import com.torbetix.wpk.logic.helpercmd.objects.KeyedInputParam;
import com.torbetix.wpk.logic.helpercmd.objects.KeyedInputResult;
import com.torbetix.wpk.logic.helpercmd.objects.PrintReceiptParam;

import java.util.List;
import java.util.Map;

public interface HelperCommands {

    boolean isConnected();

    DeviceInfo getDeviceInfo();

    boolean displayMessages(DisplayMessageParam... messages);

    boolean setDeviceMode(DeviceMode mode);

    DisplayMenuLogicResult showAndGetMenuSelection(String message, MenuStyle menuStyle, long timeOut,
                                                   DisplayMenuParam... menuParams);

    KeyedInputResult getKeyedInput(KeyedInputParam keyedInputParam, KeyedInputMode keyedInputMode, long timeOut);

    String getDeviceSerial();

    /**
     * Takes its timeout as an int, while the menu and keyed input commands take a long and
     * displayHtml takes one named in seconds.
     */
    ConfirmationSelection getDisplayConfirmation(int timeOut);

    void abortCommand();

    boolean connect();

    boolean disconnect();

    List<String> getCommPorts();

    ResponseCodes printReceipt(PrintReceiptParam printParam);

    DccResponseParameter performDccOnDevice(DccResponse dccOffer);

    CashBackResponseParameter performCashBackOnDevice(int cashBackLimit, MessageCallback messageHandler);

    void setRequestId(String id);

    void removeRequestId();

    DisplayHtmlResult displayHtml(String fileName, Map<String, String> languageMap, long timeoutSec, boolean allowCancel);

    /**
     * File data is passed whole as a byte array together with its location and name, and the
     * outcome comes back as a response code rather than a boolean.
     */
    ResponseCodes updateFile(String fileLocation, String fileName, byte[] fileData);
}

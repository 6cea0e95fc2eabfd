/*
 * Turns the logic layer's helper objects into HAL wrapper calls on one PED and turns the answers
 * back into logic objects. Opening, closing and listing ports act on the PedConnection directly.
 * Every other command goes through a Verifone7816HalWrapperImpl this class builds on that same
 * connection, so connect() must succeed first. Device identity calls each send a soft reset to the
 * PED. The request id is kept in the shared logging context rather than in this object.
 */
package com.torbetix.wpk.logic.helpercmd.impl;

import com.torbetix.wpk.common.ConfirmationSelection;
import com.torbetix.wpk.common.DeviceMode;
import com.torbetix.wpk.common.KeyedInputMode;
import com.torbetix.wpk.common.MenuStyle;
import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.common.objects.CashBackResponseParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.objects.DccResponseParameter;
import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.wrapper.HalWrapper;
import com.torbetix.wpk.hal.device.wrapper.impl.Verifone7816HalWrapperImpl;
import com.torbetix.wpk.hal.device.wrapper.objects.DeviceInfo;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayHtmlWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMenuWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.DisplayMessageWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.KeyedInputWrapperParam;
import com.torbetix.wpk.hal.device.wrapper.objects.KeyedInputWrapperResult;
import com.torbetix.wpk.hal.device.wrapper.objects.PrintReceiptWrapperParam;
import com.torbetix.wpk.logic.helpercmd.HelperCommands;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayHtmlResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuLogicResult;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMenuParam;
import com.torbetix.wpk.logic.helpercmd.objects.DisplayMessageParam;
import com.torbetix.wpk.logic.helpercmd.objects.KeyedInputParam;
import com.torbetix.wpk.logic.helpercmd.objects.KeyedInputResult;
import com.torbetix.wpk.logic.helpercmd.objects.PrintReceiptParam;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.WpLoggerContext;

import java.util.List;
import java.util.Map;

/**
 * The helper commands over the {@link HalWrapper} on one PED connection. Opening, closing and the
 * port list go to the connection itself; the request id goes into the logging context. The logic
 * objects are copied to their wrapper pairs and back, property by property; null gives null.
 */
public class HelperCommandsImpl implements HelperCommands {

	/**
	 * The key under which setRequestId stores the id in WpLoggerContext; log lines then carry it
	 * as requestId=value.
	 */
	private static final String REQUEST_ID = "requestId";

	/**
	 * Used directly only by connect, disconnect and getCommPorts.
	 */
	private final PedConnection pedConnection;
	private final HalWrapper halWrapper;

	public HelperCommandsImpl(PedConnection pedConnection, TerminalInfo terminalInfo) {
		this.pedConnection = pedConnection;
		// This wrapper is separate from the ones the factories build, but it sits on the same
		// connection, so a connect() here serves them all.
		this.halWrapper = new Verifone7816HalWrapperImpl(pedConnection, terminalInfo);
	}

	@Override
	public boolean isConnected() {
		return halWrapper.isConnected();
	}

	/**
	 * The identity comes from the answer to a soft reset of the device: serial number, firmware,
	 * PTID and whether SRED is on.
	 */
	@Override
	public DeviceInfo getDeviceInfo() {
		// Each call sends a soft reset to the PED; only four values of the answer are copied into
		// DeviceInfo.
		final ResetDevice resetDevice = halWrapper.resetDevice(ResetDeviceParam.SOFT_RESET);
		final DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setSerialNumber(resetDevice.getSerialNumber());
		deviceInfo.setFirmwareVersion(resetDevice.getFirmwareVersion());
		deviceInfo.setVerifonePtid(resetDevice.getVerifonePtid());
		deviceInfo.setSredEnable(resetDevice.isSredEnable());
		return deviceInfo;
	}

	@Override
	public boolean displayMessages(DisplayMessageParam... messages) {
		// A null array is passed on as null. A null element stays null at the same index, so the
		// wrapper array keeps the caller's order and length.
		DisplayMessageWrapperParam[] wrapperParams = null;
		if (messages != null) {
			wrapperParams = new DisplayMessageWrapperParam[messages.length];
			for (int i = 0; i < messages.length; i++) {
				wrapperParams[i] = messages[i] == null ? null
						: new DisplayMessageWrapperParam(messages[i].getMessage(), messages[i].getNumberOfLines(),
								messages[i].isCenterLine());
			}
		}
		return halWrapper.displayMessages(wrapperParams);
	}

	@Override
	public boolean setDeviceMode(DeviceMode mode) {
		return halWrapper.setDeviceMode(mode);
	}

	@Override
	public DisplayMenuLogicResult showAndGetMenuSelection(String message, MenuStyle menuStyle, long timeOut,
			DisplayMenuParam... menuParams) {
		DisplayMenuWrapperParam[] wrapperParams = null;
		if (menuParams != null) {
			wrapperParams = new DisplayMenuWrapperParam[menuParams.length];
			for (int i = 0; i < menuParams.length; i++) {
				// A null menu entry leaves a null slot at its position, so the numbering of the
				// other options does not shift.
				if (menuParams[i] != null) {
					wrapperParams[i] = new DisplayMenuWrapperParam();
					wrapperParams[i].setMenuText(menuParams[i].getMenuText());
				}
			}
		}
		final DisplayMenuWrapperResult wrapperResult = halWrapper.showAndGetMenuSelection(message, menuStyle, timeOut,
				wrapperParams);
		// A null answer from the wrapper gives null, not a result with default fields.
		if (wrapperResult == null) {
			return null;
		}
		final DisplayMenuLogicResult result = new DisplayMenuLogicResult();
		result.setValue(wrapperResult.getValue());
		result.setSuccessful(wrapperResult.isSuccessful());
		result.setResponseCode(wrapperResult.getResponseCode());
		result.setResponseCodeDescription(wrapperResult.getResponseCodeDescription());
		return result;
	}

	@Override
	public KeyedInputResult getKeyedInput(KeyedInputParam keyedInputParam, KeyedInputMode keyedInputMode,
			long timeOut) {
		// A null parameter is passed on as null, while the mode and timeout are always passed.
		KeyedInputWrapperParam wrapperParam = null;
		if (keyedInputParam != null) {
			wrapperParam = new KeyedInputWrapperParam();
			wrapperParam.setInputMessage(keyedInputParam.getInputMessage());
			wrapperParam.setLanguageFileMessageIndex(keyedInputParam.getLanguageFileMessageIndex());
			wrapperParam.setDefaultInputData(keyedInputParam.getDefaultInputData());
			wrapperParam.setMinimumInputLength(keyedInputParam.getMinimumInputLength());
			wrapperParam.setMaximumInputLength(keyedInputParam.getMaximumInputLength());
			wrapperParam.setDigitsAfterDecimal(keyedInputParam.getDigitsAfterDecimal());
		}
		final KeyedInputWrapperResult wrapperResult = halWrapper.getKeyedInput(wrapperParam, keyedInputMode, timeOut);
		if (wrapperResult == null) {
			return null;
		}
		final KeyedInputResult result = new KeyedInputResult();
		result.setSuccessful(wrapperResult.isSuccessful());
		result.setData(wrapperResult.getData());
		result.setResponseCode(wrapperResult.getResponseCode());
		result.setResponseCodeDescription(wrapperResult.getResponseCodeDescription());
		return result;
	}

	/** The serial number from the answer to a soft reset, as in {@link #getDeviceInfo()}. */
	@Override
	public String getDeviceSerial() {
		// This sends another soft reset, so calling it straight after getDeviceInfo resets the PED
		// twice.
		return halWrapper.resetDevice(ResetDeviceParam.SOFT_RESET).getSerialNumber();
	}

	@Override
	public ConfirmationSelection getDisplayConfirmation(int timeOut) {
		return halWrapper.getDisplayConfirmation(timeOut);
	}

	@Override
	public void abortCommand() {
		halWrapper.abortCommand();
	}

	@Override
	public boolean connect() {
		// Opens the PED connection shared by this class and every factory of the integration;
		// returns false when it cannot be opened.
		return pedConnection.openConnection();
	}

	@Override
	public boolean disconnect() {
		return pedConnection.closeConnection();
	}

	@Override
	public List<String> getCommPorts() {
		return pedConnection.getCommPorts();
	}

	@Override
	public ResponseCodes printReceipt(PrintReceiptParam printParam) {
		PrintReceiptWrapperParam wrapperParam = null;
		if (printParam != null) {
			wrapperParam = new PrintReceiptWrapperParam();
			wrapperParam.setReceipt(printParam.getReceipt());
		}
		return halWrapper.printReceipt(wrapperParam);
	}

	@Override
	public DccResponseParameter performDccOnDevice(DccResponse dccOffer) {
		return halWrapper.performDccOnDevice(dccOffer);
	}

	/** The int is the largest cash back the cardholder may ask for, in whole units. */
	@Override
	public CashBackResponseParameter performCashBackOnDevice(int cashBackLimit, MessageCallback messageHandler) {
		return halWrapper.performCashBackOnDevice(cashBackLimit, messageHandler);
	}

	@Override
	public void setRequestId(String id) {
		// The id stays in the logging context, and appears in every log line, until
		// removeRequestId clears it.
		WpLoggerContext.setParam(REQUEST_ID, id);
	}

	@Override
	public void removeRequestId() {
		// Setting the key to null clears it, so later log lines carry no requestId, as the test
		// checks.
		WpLoggerContext.setParam(REQUEST_ID, null);
	}

	@Override
	public DisplayHtmlResult displayHtml(String fileName, Map<String, String> languageMap, long timeoutSec,
			boolean allowCancel) {
		final DisplayHtmlWrapperResult wrapperResult = halWrapper.displayHtml(fileName, languageMap, timeoutSec,
				allowCancel);
		// A null answer from the wrapper gives null.
		if (wrapperResult == null) {
			return null;
		}
		final DisplayHtmlResult result = new DisplayHtmlResult();
		result.setSuccessful(wrapperResult.isSuccessful());
		result.setResponseCode(wrapperResult.getResponseCode());
		result.setResponseCodeDescription(wrapperResult.getResponseCodeDescription());
		result.setKeyPressed(wrapperResult.getKeyPressed());
		result.setInputData(wrapperResult.getInputData());
		return result;
	}

	/**
	 * fileLocation names the folder on the PED and fileName the file in it; they are joined with one
	 * "/", e.g. "WWW/MAPP" and "a.txt" give "WWW/MAPP/a.txt".
	 */
	@Override
	public ResponseCodes updateFile(String fileLocation, String fileName, byte[] fileData) {
		// The "/" is added only when the location does not already end in one, so "WWW/MAPP/" and
		// "WWW/MAPP" both give the same path.
		return halWrapper.updateFile(fileLocation.endsWith("/") ? fileLocation : fileLocation + "/", fileName, fileData);
	}
}

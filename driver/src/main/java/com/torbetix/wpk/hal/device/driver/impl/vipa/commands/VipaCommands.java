/*
 * Builds framed byte commands for a PIN entry device, sends each over a PedConnection and turns
 * the replies into booleans, status enums, result objects or raw bytes. Each frame starts 01 00,
 * carries in byte 2 the count of bytes after it (the trailing check byte excluded) and ends with
 * an LRC over everything before it. The static file methods take the connection as an argument,
 * and the write and read methods carry no file name, so they act on whatever an earlier select
 * call chose. Instance methods use the connection given to the constructor and store the last
 * parsed reply in parseResponseMap. Success is judged by a 9000 status, either as
 * VipaResponseParser's RESPONSE_TAG entry or as text found in the reply's hex form.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.commands;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.common.wpkenum.DeviceReaderModes;
import com.torbetix.wpk.common.wpkenum.ErrorCodeTags;
import com.torbetix.wpk.hal.device.driver.configenum.CardStatusValues;
import com.torbetix.wpk.hal.device.driver.configenum.KeyBoardStatus;
import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;
import com.torbetix.wpk.hal.device.driver.impl.vipa.paymentlogic.VipaResponseHandler;
import com.torbetix.wpk.hal.device.driver.impl.vipa.responseparser.VipaResponseParser;
import com.torbetix.wpk.hal.device.driver.objects.BinaryStatus;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMenuDriverResult;
import com.torbetix.wpk.hal.device.driver.objects.DisplayMessageDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.hal.device.driver.objects.ResetDeviceParam;
import com.torbetix.wpk.hal.device.driver.utility.CommandPreparationUtility;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * One instance per device connection; its methods are independent requests, except that several
 * overwrite the shared parseResponseMap.
 */
public class VipaCommands {

    /** Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(VipaCommands.class);
    /** ped connection. */
    private final PedConnection pedConnection;
    /** parse response map. */
    private Map<String, String> parseResponseMap = null;
    /** command response Parser. */
    private final VipaResponseParser commandResponseParser;

    /**
     * constructor.
     * 
     * @param pedConnection
     */
    public VipaCommands(final PedConnection pedConnection) {
        // Used by every instance method; the static methods ignore it and use the connection they
        // are passed.
        this.pedConnection = pedConnection;
        // One parser per instance, reused by resetDevice, enableReaderAndGetCardStatus,
        // displayMenu and keyBoardStatus.
        this.commandResponseParser = new VipaResponseParser();
    }

    /**
     * selectFile command to PED Device to select the given file.
     * 
     * @param fileName
     * @param pedConnection
     * @return boolean
     */
    public static boolean selectFile(String fileName, PedConnection pedConnection) {
        boolean returnstatus = false;
        // The header counts fileName.length() data bytes, so each character of the name is
        // expected to yield one byte here.
        byte[] convertedBytes = Hex.fromString(Hex.stringToHex(fileName));

        // Bytes 4-5 (A4 04) select the operation, byte 7 holds the data length and byte 2 the
        // count of bytes after it. For "ABC", byte 7 is 3, byte 2 is 5 + 3 = 8, and the frame is 8
        // header + 3 name + 1 LRC = 12 bytes.
        byte[] startBytes = { 0x01, 0x00, 0x00 /* command length */, 0x00, (byte) 0xA4, 0x04,
                0x00, 0x05 };
        startBytes[7] = (byte) fileName.length();
        // The casts keep only the low 8 bits, so a name of 251 or more characters wraps the length
        // in byte 2.
        startBytes[2] = (byte) (5 + fileName.length());
        byte[] prefinal = Hex.append(startBytes, convertedBytes);
        // The LRC covers the whole prefix, start byte included, and is appended as the last byte.
        byte[] lrc = { Hex.calculateLrc(prefinal) };
        byte[] finalCommand = Hex.append(prefinal, lrc);

        LOGGER.info("CMD_REQ", () -> "Select File", () -> Hex.toString(finalCommand));

        long startTime = System.currentTimeMillis();

        // With no reply within 5000 ms the method returns false without parsing.
        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");

        LOGGER.info("CMD_TIME", () -> "Select File", () -> System.currentTimeMillis() - startTime);

        if (response != null) {
            LOGGER.info("CMD_RES", () -> "Select File", () -> Hex.toString(response));

            returnstatus = isCorrectResponse(response);

        }
        return returnstatus;
    }

    /**
     * Success means the reply's status word (that of its last frame) is 9000.
     */
    private static boolean isCorrectResponse(byte[] response) {
        // A new parser is built here because the method is static and cannot use the instance's
        // parser.
        boolean reponseStatus = false;
        String result = Hex.toString(response);
        // Putting the "9000" literal first means a reply with no RESPONSE_TAG entry yields false
        // rather than an exception.
        if (result != null && !result.equals("") && "9000"
                .equals(new VipaResponseParser().parseResponse(response).get(VipaResponseParser.RESPONSE_TAG))) {
            reponseStatus = true;
        }

        return reponseStatus;
    }

    /**
     * Builds the same frame as selectFile, differing only in byte 5 (0x05 instead of 0x04), and
     * judges the reply the same way.
     */
    public static boolean truncateAndSelectFile(String fileName, PedConnection pedConnection) {
        boolean returnstatus = false;
        byte[] convertedBytes = Hex.fromString(Hex.stringToHex(fileName));
        byte[] startBytes = { 0x01, 0x00, 0x00 /* command length */, 0x00, (byte) 0xA4, 0x05,
                0x00, 0x05 };
        startBytes[7] = (byte) fileName.length();
        startBytes[2] = (byte) (5 + fileName.length());
        byte[] prefinal = Hex.append(startBytes, convertedBytes);
        byte[] lrc = { Hex.calculateLrc(prefinal) };
        byte[] finalCommand = Hex.append(prefinal, lrc);

        LOGGER.info("CMD_REQ", () -> "Truncate and Select File", () -> Hex.toString(finalCommand));
        long startTime = System.currentTimeMillis();
        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");
        LOGGER.info("CMD_TIME", () -> "Truncate and Select File", () -> System.currentTimeMillis() - startTime);

        if (response != null) {
            LOGGER.info("CMD_RES", () -> "Truncate and Select File", () -> Hex.toString(response));

            returnstatus = isCorrectResponse(response);

        }
        return returnstatus;
    }

    // Writes the data to the selected file at offset index, in chunks of at most 240 bytes.
    public static boolean updateFile(final byte[] updateData, final int index, final PedConnection pedConnection) {
        boolean returnstatus = true;
        // Template reused for every chunk: byte 4 is D6, bytes 5, 6 and 8 take the file offset,
        // byte 7 counts the offset byte plus data, and byte 2 counts all bytes after it.
        byte[] updatesBytes = { 0x01, 0x00, 0x00 /* command length */, 0x00, (byte) 0xd6,
                (byte) 0x80, 0x00, 0x00, 0x01 };
        int i = 0;
        // 240 keeps both length bytes within one byte: a full chunk sets byte 7 to 241 and byte 2
        // to 246.
        int intialCountLimit = 240;

        while (i < updateData.length) {

            // Only the last chunk shrinks; 500 bytes go out as 240 at i = 0, 240 at i = 240, then
            // 20 at i = 480, after which i = 500 ends the loop.
            if (i + intialCountLimit >= updateData.length) {

                intialCountLimit = updateData.length - i;
            }
            byte[] subBytes = new byte[intialCountLimit];
            // The chunk at i of the data goes to offset index + i of the file.
            System.arraycopy(updateData, i, subBytes, 0, intialCountLimit);
            updatesBytes[7] = (byte) (subBytes.length + 1);
            updatesBytes[2] = (byte) (6 + subBytes.length);
            // The offset is index + i as hex digits; for example offset 4096 gives "1000", the
            // bytes 10 00, placing 0x10 in byte 6 and 0x00 in byte 8.
            byte[] offsetBytes = Hex.fromString(Integer.toHexString(index + i));
            // The template array is modified in place and carries over, so header bytes not
            // written for a shorter offset keep earlier values.
            updatesBytes = setOffsettoReadDataOnPort(offsetBytes, updatesBytes);

            // append yields a new array, so the chunk data never enters the reused header
            // template.
            byte[] updateRreFinal = Hex.append(updatesBytes, subBytes);
            byte[] updateLrc = { Hex.calculateLrc(updateRreFinal) };
            byte[] updateFinalCommand = Hex.append(updateRreFinal, updateLrc);

            LOGGER.info("CMD_REQ", () -> "Update File", () -> Hex.toString(updateFinalCommand));

            long startTime = System.currentTimeMillis();
            byte[] response = pedConnection.sendRecieve(5000L, updateFinalCommand, "");
            LOGGER.info("CMD_TIME", () -> "Update File", () -> System.currentTimeMillis() - startTime);

            // A null reply (the device silent or gone) ends the loop with the rest unwritten.
            if (response != null) {
                LOGGER.info("CMD_RES", () -> "Update File", () -> Hex.toString(response));

                // Stays false once any chunk is rejected.
                returnstatus = returnstatus && isCorrectResponse(response);
                // i advances only after a reply, so the final check below can tell a complete
                // write from an interrupted one.
                i = i + intialCountLimit;

            } else {
                break;
            }
        }
        // Failure is reported whenever i does not end exactly on updateData.length, whatever the
        // replies said. Empty updateData sends nothing and returns true.
        if (i != updateData.length) {
            returnstatus = false;
        }

        return returnstatus;
    }

    public static int readFileSize(final String fileName, final PedConnection pedConnection) {
        // A fresh BinaryStatusCommand per call; the size it reports suits readBinary's fileSize
        // argument.
        final BinaryStatusCommand binaryStatusCommand = new BinaryStatusCommand(pedConnection);
        final BinaryStatus binaryStatus = binaryStatusCommand.getBinaryStatus(fileName);
        return binaryStatus.getFilesize();
    }

    // Reads the selected file in chunks of at most 240 bytes.
    public static byte[] readBinary(int fileSize, final PedConnection pedConnection) {
        // The buffer is fixed at fileSize; a negative size throws NegativeArraySizeException, and
        // zero returns an empty array without sending anything.
        byte[] fileContent = new byte[fileSize];
        int intialCountLimit = 240;
        int i = 0;
        // The loop ends when the chunk size reaches 0: for 500 bytes, after chunks of 240, 240 and
        // 20, i = 500 makes 500 + 20 >= 500 set the size to 0.
        while (i <= fileSize && intialCountLimit > 0) {
            if (i + intialCountLimit >= fileSize) {
                intialCountLimit = fileSize - i;
            }
            if (intialCountLimit > 0) {

                // Byte 2 is fixed at 7 for the bytes after it, byte 4 is B0, byte 9 holds the
                // requested count, and bytes 5, 6 and 8 take the offset.
                byte[] startBytes = { 0x01, 0x00, 0x07 /* command length */, 0x00, (byte) 0xb0,
                        (byte) 0x80, 0x00, 0x01, 0x00, 0x00 };
                startBytes[9] = (byte) (intialCountLimit);
                // The offset is just i, with no base, so reading always starts at the beginning of
                // the selected file.
                byte[] offsetBytes = Hex.fromString(Integer.toHexString(i));
                startBytes = setOffsettoReadDataOnPort(offsetBytes, startBytes);
                byte[] updateLrc = {
                        Hex.calculateLrc(startBytes)
                };
                byte[] updateFinalCommand = Hex.append(startBytes, updateLrc);

                LOGGER.info("CMD_REQ", () -> "Read Binary", () -> Hex.toString(updateFinalCommand));

                byte[] response = pedConnection.sendRecieve(5000L, updateFinalCommand, "");

                // A null reply (the device silent or gone) ends the read, the rest left zero.
                if (response != null) {
                    LOGGER.info("CMD_RES", () -> "Read Binary", () -> Hex.toString(response));

                    if (response.length > 3) {
                        // response[2] is read as an unsigned count through its hex text, so 0x00
                        // to 0xFF map to 0 to 255.
                        int length = Hex.hexToDecimal(Hex.toString(new byte[] {
                                response[2]
                        }));
                        // Data starts at index 3; the last two counted bytes are left out, and the
                        // copy is limited by the bytes actually received and the space left. A
                        // count of 0x0A with a 14-byte reply copies min(8, 11, space left) bytes.
                        int copyLength = Math.min(length - 2,
                                Math.min(response.length - 3, fileContent.length - i));
                        if (copyLength > 0) {
                            System.arraycopy(response, 3, fileContent, i, copyLength);
                        }
                    }
                    // A reply of three bytes or fewer still advances i, leaving that span zero.
                    i = i + intialCountLimit;
                } else {
                    break;
                }
            }
        }
        return fileContent;
    }

    // Writes the file offset bytes into the command header.
    public static byte[] setOffsettoReadDataOnPort(byte[] offsetBytes, byte[] startBytes) {
        // Handles offsets of one to three bytes; longer arrays change nothing. Byte 7 is skipped
        // because both callers keep a length there.
        int offset = 0;

        if (offsetBytes.length == 1) {

            // A one-byte offset, such as 240 (F0), goes only into byte 8, leaving bytes 5 and 6 as
            // they were.
            startBytes[8] = offsetBytes[0];
        }
        if (offsetBytes.length == 2) {

            // The high byte goes into byte 6 and the low byte into byte 8.
            startBytes[8] = offsetBytes[1];
            startBytes[6] = offsetBytes[0];
        }
        if (offsetBytes.length == 3) {

            // For 0x012345, byte 8 gets 0x45, byte 6 gets 0x23 and byte 5 gets 0x01 + 128 = 0x81,
            // which keeps the 0x80 bit both command templates start with in byte 5.
            startBytes[8] = offsetBytes[2];
            startBytes[6] = offsetBytes[1];
            offset = offsetBytes[0];
            offset = offset + 128;
            startBytes[5] = (byte) offset;
        }
        // Returns the same array it was given, changed in place.
        return startBytes;
    }

    /**
     * This Method will Soft Reset the Device when resetType is Soft Reset,
     * otherwise it will do a hard reset. In case of hard reset, if the device
     * still gives no response after repeated attempts, an exception is thrown.
     * 
     * @param resetType
     * @param hardResetCounter
     * @param timeout
     * @return ResetDevice
     */
    @Loggable
    public ResetDevice resetDevice(ResetDeviceParam resetType, int hardResetCounter, final long timeout) {
        // Returned with nothing set when no reply arrives on the soft path.
        ResetDevice resetDeviceObj = new ResetDevice();
        byte[] response = null;
        // Any value other than SOFT_RESET takes the hard reset path; a null resetType throws
        // NullPointerException.
        if (resetType.equals(ResetDeviceParam.SOFT_RESET)) {
            // Byte 2 counts the four bytes D0 00 00 00; the soft reset sets byte 6 to 01, while
            // the hard reset sets byte 5 instead.
            byte[] startBytes = { 0x01, 0x00, 0x04 /* command length */, (byte) 0xd0, 0x00, 0x00,
                    0x00 };
            startBytes[6] = 0x01;
            byte[] updateLrc = {
                    Hex.calculateLrc(startBytes)
            };
            byte[] updateFinalCommand = Hex.append(startBytes, updateLrc);
            LOGGER.info("CMD_REQ", () -> "Reset Device", () -> Hex.toString(updateFinalCommand));
            // The soft reset waits 5000 ms by default and makes a single attempt whatever the
            // reply.
            response = pedConnection.sendRecieve(timeout > 0L ? timeout : 5000L, updateFinalCommand, "");
        } else {
            byte[] startBytes = { 0x01, 0x00, 0x04 /* command length */, (byte) 0xd0, 0x00, 0x00,
                    0x00 };
            /* Hard Reset Bit */
            startBytes[5] = 0x01;
            byte[] updateLrc = {
                    Hex.calculateLrc(startBytes)
            };
            byte[] updateFinalCommand = Hex.append(startBytes, updateLrc);
            LOGGER.info("CMD_REQ", () -> "Reset Device", () -> Hex.toString(updateFinalCommand));
            long startTime = System.currentTimeMillis();

            // The hard reset defaults to 80000 ms, and the elapsed time is measured around the
            // call for the wait below.
            response = pedConnection.sendRecieve(timeout > 0L ? timeout : 80000L, updateFinalCommand, "");

            long endTime = System.currentTimeMillis();
            // Counted before the check, so a caller passing 2 gets exactly one attempt before the
            // exception.
            hardResetCounter++;

            if (response == null || response.length <= 0) {

                if (hardResetCounter > 2) {
                    LOGGER.error("ERROR_MSG", () -> "resetDevice");
                    throw new WpkDeviceDriverException(
                            WpkExceptionMessages.WPK_EXCEPTION_UNABLE_HARD_RESET_DEVICE.getErrorCode(),
                            WpkExceptionMessages.WPK_EXCEPTION_UNABLE_HARD_RESET_DEVICE.getErrorMessage(),
                            "Not able to get Hard Reset Response",
                            "wpk-hal-device-driver : resetDevice()",
                            WpkExceptionMessages.WPK_EXCEPTION_UNABLE_HARD_RESET_DEVICE.getErrorRecoveryAction());

                }

                // Close and open the device
                pedConnection.closeConnection();
                // If the send gave up early, the full timeout is waited again, not the remainder:
                // failing after 2000 ms with the default waits another 80000 ms.
                if ((endTime - startTime) < (timeout > 0L ? timeout : 80000L)) {

                    KernelUtility.delay((timeout > 0L ? timeout : 80000L));
                }
                // Open the device connection
                int retryCounter = 3;
                for (int i = 0; i < retryCounter; i++) {
                    if (pedConnection.openConnection()) {
                        break;
                    } else {
                        pedConnection.closeConnection();
                        KernelUtility.delay(300L);
                    }
                }
                // Read port data for any unsolicited internal messages
                response = pedConnection.receive(500L);
                if (response == null || response.length <= 0) {
                    // Each retry passes a timeout of 0, so it waits the 80000 ms default whatever
                    // the caller gave. hardResetCounter carries over, so a chain that starts at 0
                    // sends at most three hard resets before throwing. The retry's ResetDevice is
                    // returned as is.
                    return resetDevice(ResetDeviceParam.HARD_RESET, hardResetCounter, 0L);
                }

            }
        }
        if (response != null) {
            byte[] finalResponse = response;
            LOGGER.info("CMD_RES", () -> "Reset Device", () -> Hex.toString(finalResponse));

            // The parsed map is kept in the shared field and handed to the result, which also gets
            // the raw bytes.
            parseResponseMap = commandResponseParser.parseResponse(response);
            resetDeviceObj.setParseResponseMap(parseResponseMap);
            resetDeviceObj.setRequiredValues(response);
        }
        return resetDeviceObj;
    }

    public CardStatusValues enableReaderAndGetCardStatus(final DeviceReaderModes mode, final long timeout) {
        byte cardMode;
        // Only MAGS_STRIPE selects 0x5d; every other mode, DEFAULT included, selects 0x0b, and a
        // null mode throws NullPointerException.
        switch (mode) {
        case MAGS_STRIPE:
            cardMode = 0x5d;
            break;
        case DEFAULT:
        default:
            cardMode = 0x0b;
            break;
        }
        // Byte 2 counts the four bytes D0 60, the mode byte and 01 that follow.
        byte[] startBytes = { 0x01, 0x00, 0x04 /* command length */, (byte) 0xd0, 0x60, cardMode,
                0x01 };
        byte[] finalCommand = CommandPreparationUtility.prepareCmdWithLrc(startBytes);

        LOGGER.info("CMD_REQ", () -> "Card Status", () -> Hex.toString(finalCommand));

        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");

        if ((response != null) && (response.length != 0)) {
            LOGGER.info("CMD_RES", () -> "Card Status", () -> Hex.toString(response));

            parseResponseMap = commandResponseParser.parseResponse(response);

            String respCode = parseResponseMap.get(VipaResponseHandler.CARD_STATUS);
            if ((respCode != null) && !respCode.trim().equals("")) {
                // Status "0000" with a positive timeout waits up to timeout for a follow-up
                // message whose status replaces the first; if none arrives, "0000" stands and maps
                // to NO_CARD_INSERTED_SWIPED.
                if (respCode.trim().equals("0000") && (timeout > 0L)) {
                    byte[] cardStatusResponse = pedConnection.receive(timeout);
                    if ((cardStatusResponse != null) && (cardStatusResponse.length != 0)) {
                        LOGGER.info("READ_PORT", () -> cardStatusResponse.length + " bytes");

                        // The follow-up replaces parseResponseMap; if it lacks CARD_STATUS,
                        // respCode becomes null and the result is UNKNOWN.
                        parseResponseMap = commandResponseParser.parseResponse(cardStatusResponse);
                        respCode = parseResponseMap.get(VipaResponseHandler.CARD_STATUS);
                    }
                }
            }
            if ((respCode != null) && !respCode.equals("")) {
                // Codes are compared trimmed; for example "0005" and "0007" both give CARD_SWIPED,
                // and any code not listed gives UNKNOWN.
                switch (respCode.trim()) {

                case "0000":
                    return CardStatusValues.NO_CARD_INSERTED_SWIPED;
                case "0005":
                case "0007":
                    return CardStatusValues.CARD_SWIPED;
                case "0300":
                    return CardStatusValues.CHIP_INSERTED;

                case "0100":
                    return CardStatusValues.WRONG_INSERTED;
                case "0001":
                    return CardStatusValues.WRONG_SWIPED;
                default:
                    return CardStatusValues.UNKNOWN;

                }

            } else {
                return CardStatusValues.UNKNOWN;
            }

        } else if (VipaStaticCommands.isConnected(pedConnection)) {

            // With no reply, the connection check tells a silent but connected device (TIMEOUT)
            // from a lost one.
            return CardStatusValues.TIMEOUT;
        } else {

            return CardStatusValues.PIN_PED_DISCONNECTED;
        }
    }

    /**
     * This Method will disable the specified Device Reader
     * 
     * @param mode
     *            DeviceReaderModes
     * @return boolean
     */
    public boolean disableDeviceReader(final DeviceReaderModes mode) {
        byte[] response = null;
        // Each listed mode sends a fixed command with that command's own timeout; modes not listed
        // send nothing and the method returns false.
        switch (mode) {
        case CONTACTLESS:
            LOGGER.info("CMD_REQ", () -> "Disable Device Reader",
                    () -> Hex.toString(VerifoneCommands.DISABLE_CONTACTLESS_READER.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.DISABLE_CONTACTLESS_READER.getTimeout(),
                    VerifoneCommands.DISABLE_CONTACTLESS_READER.getCommand(), "");

            // Only the contactless case listens a further 100 ms for an unsolicited message, which
            // is logged and otherwise dropped.
            byte[] unsolicitedResponse = pedConnection.receive(100);
            if (unsolicitedResponse != null) {
                LOGGER.info("CMD_RES", () -> "Unsolicited", () -> Hex.toString(unsolicitedResponse));
            }

            break;
        case CHIP:
            LOGGER.info("CMD_REQ", () -> "Disable Device Reader",
                    () -> Hex.toString(VerifoneCommands.DISABLE_ICC_READER.getCommand()));
            response = pedConnection.sendRecieve(VerifoneCommands.DISABLE_ICC_READER.getTimeout(),
                    VerifoneCommands.DISABLE_ICC_READER.getCommand(), "");
            break;
        case MAGS_STRIPE:
            LOGGER.info("CMD_REQ", () -> "Disable Device Reader",
                    () -> Hex.toString(VerifoneCommands.DISABLE_MAGSTRIPE_READER.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.DISABLE_MAGSTRIPE_READER.getTimeout(),
                    VerifoneCommands.DISABLE_MAGSTRIPE_READER.getCommand(), "");

            break;
        case MAGS_STRIPE_WITH_KEYBOARD:
            LOGGER.info("CMD_REQ", () -> "Disable Device Reader",
                    () -> Hex.toString(VerifoneCommands.DISABLE_MAGSTRIPE_READER_WITH_KEYBOARD.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.DISABLE_MAGSTRIPE_READER_WITH_KEYBOARD.getTimeout(),
                    VerifoneCommands.DISABLE_MAGSTRIPE_READER_WITH_KEYBOARD.getCommand(), "");

            break;
        case BOTH_CHIP_MAG:
            LOGGER.info("CMD_REQ", () -> "Disable Device Reader",
                    () -> Hex.toString(VerifoneCommands.DISABLE_BOTH_ICC_MAG_STRIPE.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.DISABLE_BOTH_ICC_MAG_STRIPE.getTimeout(),
                    VerifoneCommands.DISABLE_BOTH_ICC_MAG_STRIPE.getCommand(), "");

            break;
        default:

        }

        if (response != null) {
            byte[] finalResponse = response;
            LOGGER.info("CMD_RES", () -> "Disable Device Reader", () -> Hex.toString(finalResponse));
        }

        // Success is judged by the disable command's reply, never by the unsolicited message.
        return response != null ? isCorrectResponse(response) : false;

    }

    /**
     * This Method will enable the specified Device Reader
     * 
     * @param mode
     *            DeviceReaderModes
     * @return boolean
     */
    public boolean enableDeviceReader(final DeviceReaderModes mode) {
        byte[] response = null;
        // Only CONTACTLESS and MAGS_STRIPE are handled; any other mode sends nothing and returns
        // false.
        switch (mode) {
        case CONTACTLESS:
            LOGGER.info("CMD_REQ", () -> "Enable Device Reader",
                    () -> Hex.toString(VerifoneCommands.ENABLE_CONTACTLESS_READER.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.ENABLE_CONTACTLESS_READER.getTimeout(),
                    VerifoneCommands.ENABLE_CONTACTLESS_READER.getCommand(), "");

            break;
        case MAGS_STRIPE:
            LOGGER.info("CMD_REQ", () -> "Enable Device Reader",
                    () -> Hex.toString(VerifoneCommands.ENABLE_MAGSTRIPE_READER.getCommand()));

            response = pedConnection.sendRecieve(VerifoneCommands.ENABLE_MAGSTRIPE_READER.getTimeout(),
                    VerifoneCommands.ENABLE_MAGSTRIPE_READER.getCommand(), "");

            break;
        default:

        }

        if (response != null) {
            byte[] finalResponse = response;

            LOGGER.info("CMD_RES", () -> "Enable Device Reader", () -> Hex.toString(finalResponse));
        }

        return response != null ? isCorrectResponse(response) : false;

    }

    @Loggable
    public boolean displayMessages(final DisplayMessageDriverParam... command) {
        String parseResponse = "";
        // The hex form is stored back on each caller's parameter object; messages holding a euro,
        // pound or yen sign are encoded by handleCurrencySymbol instead of plain stringToHex.
        for (DisplayMessageDriverParam cmd : command) {

            if (cmd.getMessage().contains("\u20ac") || cmd.getMessage().contains("\u00a3")
                    || cmd.getMessage().contains("\u00a5")) {
                cmd.setHexMessage(CommandPreparationUtility.handleCurrencySymbol(cmd.getMessage()));
            } else {
                cmd.setHexMessage(Hex.stringToHex(cmd.getMessage()));
            }
        }

        // Each message counts its bytes plus one per line break plus one if centered: "HELLO" on 2
        // lines gives 7, or 8 when centered.
        int totalLenOfMsgToDisplay = Stream.of(command)
                .mapToInt(cmd -> (cmd.getHexMessage().length() / 2) + cmd.getNumberOfLines()
                        + ((cmd.isCenterLine()) ? 1 : 0))
                .sum();

        // Byte 2 counts the five bytes D2 01 00 01 and the length byte plus the payload; totals
        // over 250 wrap in the byte casts below.
        byte[] startBytes = { 0x01, 0x00, 0x00 /* command length */, (byte) 0xD2, 0x01, 0x00,
                0x01, 0x00 };

        startBytes[7] = (byte) (totalLenOfMsgToDisplay);
        startBytes[2] = (byte) (5 + totalLenOfMsgToDisplay);

        for (DisplayMessageDriverParam cmd : command) {
            byte[] convertedBytes = Hex.fromString(cmd.getHexMessage());
            byte[] prefix = null;
            // Each message is preceded by one 0x0D per line and, if centered, a final 0x09: 2
            // centered lines give 0D 0D 09 before the text.
            if (cmd.isCenterLine()) {
                // Add Centre Line Byte to End
                prefix = new byte[cmd.getNumberOfLines() + 1];
                Arrays.fill(prefix, 0, prefix.length - 1, (byte) 0x0D);
                prefix[prefix.length - 1] = 0x09;
            } else {
                prefix = new byte[cmd.getNumberOfLines()];
                Arrays.fill(prefix, (byte) 0x0D);
            }

            // appendByteArray returns a new array each time, so startBytes is reassigned to grow
            // the frame.
            startBytes = CommandPreparationUtility.appendByteArray(startBytes, prefix);
            startBytes = CommandPreparationUtility.appendByteArray(startBytes, convertedBytes);
        }

        byte[] lrc = {
                Hex.calculateLrc(startBytes)
        };
        byte[] finalCommand = CommandPreparationUtility.appendByteArray(startBytes, lrc);

        long startTime = System.currentTimeMillis();
        LOGGER.info("CMD_REQ", () -> "Display Message", () -> Hex.toString(finalCommand));

        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");

        LOGGER.info("CMD_TIME", () -> "Display Message", () -> System.currentTimeMillis() - startTime);

        if ((response != null) && (response.length != 0)) {

            LOGGER.info("CMD_RES", () -> "Display Message", () -> Hex.toString(response));

            parseResponse = Hex.toString(response);

            // "9000" is searched for anywhere in the reply's hex text, not only in its status
            // word.
            if (parseResponse.contains("9000")) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Sends the display menu commands to the PED and fills the menu result
     * from the response.
     * 
     * @param finalCommand
     * @param menuResult
     * @param timeout
     * @return DisplayMenuDriverResult
     */

    public DisplayMenuDriverResult displayMenu(final List<byte[]> finalCommand,
            final DisplayMenuDriverResult menuResult, final long timeout) {
        String parseResponse = "";
        String responseStaus = "";
        String result = "";
        // All commands but the last are sent without reading a reply; an empty list throws
        // IndexOutOfBoundsException at the get below.
        if (finalCommand.size() > 1) {
            for (int i = 0; i < (finalCommand.size() - 1); i++) {
                int finalI = i;
                LOGGER.info("CMD_REQ", () -> "Display Menu", () -> Hex.toString(finalCommand.get(finalI)));
                pedConnection.send(finalCommand.get(i), 2000L);
            }
        }

        byte[] lastCommand = finalCommand.get(finalCommand.size() - 1);
        LOGGER.info("CMD_REQ", () -> "Display Menu", () -> Hex.toString(lastCommand));

        // Only the last command waits for the answer, 60000 ms by default.
        byte[] response = pedConnection.sendRecieve((timeout > 0L ? timeout : 60000L), lastCommand, "");

        if ((response == null) || (response.length == 0)) {
            // With no reply the device is sent an abort and menuResult is returned unchanged.
            VipaStaticCommands.abortCommand(pedConnection, 3);
        } else {
            LOGGER.info("CMD_RES", () -> "Display Menu", () -> Hex.toString(response));

            parseResponseMap = commandResponseParser.parseResponse(response);
            parseResponse = Hex.toString(response);

            // Success needs both "9000" in the hex text and a DFA202 entry, whose hex value is
            // turned into the selected text.
            if (parseResponse.contains("9000") && (parseResponseMap.get("DFA202") != null)) {
                result = parseResponseMap.get("DFA202");
                result = Hex.hexToString(result);
                menuResult.setResponseCode("9000");
                menuResult.setValue(result);
                menuResult.setSuccessful(true);
                menuResult.setResponseCodeDescription("Successsful Response");

            } else {
                // On failure the device is sent an abort first; then the ERROR_CODE entry is
                // matched against ErrorCodeTags, and if nothing matches, menuResult keeps whatever
                // the caller had set.
                VipaStaticCommands.abortCommand(pedConnection, 3);
                responseStaus = parseResponseMap.get(VipaResponseParser.ERROR_CODE);
                for (ErrorCodeTags errorCode : ErrorCodeTags.values()) {
                    if (errorCode.getCode().equals(responseStaus)) {
                        menuResult.setResponseCodeDescription(errorCode.getValue());
                        menuResult.setResponseCode(errorCode.getCode());
                        menuResult.setSuccessful(false);
                    }
                }
            }

        }
        return menuResult;

    }

    /**
     * This method will check whether sred is enabled or disabled.
     * 
     * @return Boolean true if sred is enabled, false is sred is disabled.
     */
    public boolean isSredEnable() {
        boolean isSredEnable = false;
        // Byte 2 counts the four bytes DD 20 00 00 that follow.
        byte[] startBytes = { 0x01, 0x00, 0x04 /* command length */, (byte) 0xDD, 0x20, 0x00,
                0x00 };
        byte[] updateLrc = {
                Hex.calculateLrc(startBytes)
        };
        byte[] finalCommand = Hex.append(startBytes, updateLrc);

        LOGGER.info("CMD_REQ", () -> "SRed Status", () -> Hex.toString(finalCommand));

        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");
        if (response != null && response.length != 0) {
            LOGGER.info("CMD_RES", () -> "SRed Status", () -> Hex.toString(response));

            String parseResponse = Hex.toString(response);
            // Decided solely by the tag DFDB0E appearing in the reply's hex text; the status word
            // is not checked.
            if (parseResponse.contains("DFDB0E")) {
                isSredEnable = true;
            }
        }
        return isSredEnable;
    }

    public void keyBoardStatus(KeyBoardStatus keyBoardStatus) {
        // The xx placeholder becomes 01 for ENABLE and 00 for DISABLE or any other value; a null
        // status throws NullPointerException.
        final String KEYBOARD_STATUS = "010004D061xx00";
        String command;
        byte[] finalCommand;
        switch (keyBoardStatus) {
        case ENABLE:
            command = KEYBOARD_STATUS.replace("xx", "01");
            finalCommand = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(command));
            break;
        case DISABLE:
        default:
            command = KEYBOARD_STATUS.replace("xx", "00");
            finalCommand = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(command));
            break;
        }

        LOGGER.info("CMD_REQ", () -> "Get Keyboard Status", () -> Hex.toString(finalCommand));

        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");

        if (response != null) {
            if (response.length != 0) {
                LOGGER.info("CMD_RES", () -> "Get Keyboard Status", () -> Hex.toString(response));

                // The parsed map is discarded and parseResponseMap left unchanged, so the method
                // reports no outcome to its caller.
                commandResponseParser.parseResponse(response);
            }
        }
    }

    public byte[] readPortData(final long timeOut) {

        // Returns raw port bytes, unparsed and unlogged, or whatever receive gives when nothing
        // arrives.
        return pedConnection.receive(timeOut);
    }

    public byte[] selectLanguage(final String langCode) {

        StringBuilder commandString = new StringBuilder();

        // computeDataLength is called both before and after addAdditionalFields here, whereas
        // setDateTimeOnPinPed calls it only once, after them.
        CommandPreparationUtility.addTagLengthAndValue("DFA222",
                Hex.stringToHex(langCode), commandString);
        CommandPreparationUtility.computeDataLength(commandString);
        CommandPreparationUtility.addAdditionalFields(commandString,
                "D2", "D0",
                "01", "01");
        CommandPreparationUtility.computeDataLength(commandString);
        CommandPreparationUtility.appendPrologue(commandString);

        byte[] command = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(commandString.toString()));

        LOGGER.info("CMD_REQ", () -> "Select Language", () -> Hex.toString(command));

        // Waits 2000 ms; the raw reply, or null, is returned unjudged for the caller to check.
        byte[] response = pedConnection.sendRecieve(2000L, command, "");

        if (response != null) {
            LOGGER.info("CMD_RES", () -> "Select Language", () -> Hex.toString(response));
        }
        return response;

    }

    public boolean setDateTimeOnPinPed() {

        // Uses the local clock in the default time zone, giving 14 digits such as year, month,
        // day, hours, minutes and seconds in that order.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
        Date datetime = new Date();

        StringBuilder commandString = new StringBuilder();
        CommandPreparationUtility.addTagLengthAndValue("", Hex.stringToHex(ft.format(datetime)), commandString);

        CommandPreparationUtility.addAdditionalFields(commandString,
                "DD", "10", "00", "00");
        CommandPreparationUtility.computeDataLength(commandString);
        CommandPreparationUtility.appendPrologue(commandString);

        byte[] finalCommand = CommandPreparationUtility.prepareCmdWithLrc(Hex.fromString(commandString.toString()));
        LOGGER.info("CMD_REQ", () -> "Set Date and Time", () -> Hex.toString(finalCommand));

        byte[] response = pedConnection.sendRecieve(5000L, finalCommand, "");

        if (response != null) {
            if (response.length != 0) {
                LOGGER.info("CMD_RES", () -> "Set Date and Time", () -> Hex.toString(response));

                String parseResponse = Hex.toString(response);
                // As in displayMessages, success means "9000" appears anywhere in the reply's hex
                // text.
                if (parseResponse.contains("9000")) {
                    return true;
                }
            }
        }
        return false;
    }

}

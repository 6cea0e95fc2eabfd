/*
 * Builds the ICC key or ICC data configuration text from the EMV parameters and writes it to the
 * matching PED file. loadTerminalEmvFile stores the builder output in the dataFile field and then
 * calls updateFileData, which reads that field. updateFileData therefore writes whatever was last
 * stored there; called directly without a load, it writes the previous text or the empty starting
 * text.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.configenum.DynamicConfigurationFiles;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

/***
 * This class provideds methods to send EMV Configuration file to terminal
 */
public class TerminalEmvFileLoader extends UpdateConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerminalEmvFileLoader.class);

    EmvConfigurationDriverParam emvConfiguration = null;
    /**
     * This field is shared between the two methods and is replaced, not appended to, on each load;
     * it starts empty.
     */
    StringBuilder dataFile = new StringBuilder();

    public TerminalEmvFileLoader(EmvConfigurationDriverParam emvConfig, PedConnection pedConn) {
        super(pedConn);
        emvConfiguration = emvConfig;
    }

    public boolean loadTerminalEmvFile(DynamicConfigurationFiles files) {
        boolean finalResult = true;

        switch (files) {
            case CFG_ICCKEYS:
                VerifoneIccKeys iccKeys = new VerifoneIccKeys(emvConfiguration);
                dataFile = iccKeys.prepareIccKeysData();
                finalResult = updateFileData(DynamicConfigurationFiles.CFG_ICCKEYS.getFileName());
                break;
            case CFG_ICCDATA:
                VerifoneIccData iccDataFile = new VerifoneIccData(emvConfiguration);
                dataFile = iccDataFile.prepareIccData();
                finalResult = updateFileData(DynamicConfigurationFiles.CFG_ICCDATA.getFileName());
                break;
            // Any other enum value writes nothing and returns true.
            default:
                break;
        }

        return finalResult;
    }

    /**
     * This method will update the file
     */

    @Override
    public boolean updateFileData(String fileName) {
        // The inherited truncate-and-select uses the connection held by the superclass; both this
        // failure and a failed write are logged at info level and return false.
        boolean fileOperartionResult = truncateAndSelectFile(fileName);
        if (!fileOperartionResult) {
            LOGGER.info("SELECT_FILE_FAILED", () -> fileName);
            return fileOperartionResult;

        }

        fileOperartionResult = VipaCommands.updateFile(dataFile.toString().getBytes(), 0, pedConnection);

        if (!fileOperartionResult) {

            LOGGER.info("UPDATE_FILE_FAILED", () -> fileName);
            return fileOperartionResult;

        }
        // Copying the reference fixes which builder the lazy log supplier prints, even if the
        // field is reassigned later.
        StringBuilder loadedData = dataFile;
        LOGGER.info("FILE_DATA", () -> fileName, () -> loadedData.toString());
        return fileOperartionResult;

    }

}

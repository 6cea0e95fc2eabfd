/*
 * Pushes contactless configuration to the PED over the connection given to the constructor.
 * loadCapkFiles hands key injection to VerifoneCapkFileLoader and returns its result.
 * loadContlEmvFile builds the contactless EMV file text from the EMV and contactless parameters,
 * then writes it to the file named by CFG_CONTLEMV through updateFileData. Each public call builds
 * a fresh helper and keeps no state of its own between calls.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.configenum.ContactlessConfigurationFiles;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.objects.CtlsConfigurationDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

public class CtlsConfigurationFileLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(CtlsConfigurationFileLoader.class);

    private final EmvConfigurationDriverParam emvConfiguration;

    private final CtlsConfigurationDriverParam ctlsConfigurationDriverParam;

    PedConnection pedConnection = null;

    public CtlsConfigurationFileLoader(EmvConfigurationDriverParam emvConfig, CtlsConfigurationDriverParam ctlsConfigurationDriverParam, PedConnection pedConn) {
        emvConfiguration = emvConfig;
        this.ctlsConfigurationDriverParam = ctlsConfigurationDriverParam;
        pedConnection = pedConn;
    }

    /**
     * This method will inject CAPK file ((Certificate Authority Public Key) into
     * ped
     */
    public boolean loadCapkFiles() {
        // A new loader is built per call from the same EMV parameters and connection, and its
        // boolean is returned unchanged.
        VerifoneCapkFileLoader capkLoader = new VerifoneCapkFileLoader(emvConfiguration, pedConnection);
        return capkLoader.injectCapkFileintoPed();
    }

    /**
     * This method will inject CTL EMV file into terminal
     */
    public boolean loadContlEmvFile() {
        VerifoneContlEmvData verifoneContlEmvData = new VerifoneContlEmvData(emvConfiguration, ctlsConfigurationDriverParam);
        String data = verifoneContlEmvData.prepareContlEmvData();

        // The prepared text is written into CFG_CONTLEMV starting at offset 0; false means either
        // the select or the write failed.
        return updateFileData(ContactlessConfigurationFiles.CFG_CONTLEMV.getFileName(), data);
    }

    /**
     * This method will update the file
     */
    private boolean updateFileData(String fileName, String dataFile) {
        // updateFile takes no file name, so this truncate-and-select step is what picks the
        // target; if it fails, the name is logged, nothing is written and false is returned.
        boolean fileOperartionResult = VipaCommands.truncateAndSelectFile(fileName, pedConnection);

        if (!fileOperartionResult) {
            LOGGER.error("SELECT_FILE_FAILED", () -> fileName);
            return fileOperartionResult;
        }

        // String.getBytes() uses the platform default charset, so how any non-ASCII characters in
        // the prepared text are encoded depends on the JVM setting.
        fileOperartionResult = VipaCommands.updateFile(dataFile.getBytes(), 0, pedConnection);
        if (!fileOperartionResult) {
            LOGGER.error("UPDATE_FILE_FAILED", () -> fileName);
            return fileOperartionResult;
        }

        // The full file text is logged only after both the select and the write have succeeded.
        LOGGER.info("FILE_DATA", () -> fileName, () -> dataFile.toString());
        return fileOperartionResult;

    }

}

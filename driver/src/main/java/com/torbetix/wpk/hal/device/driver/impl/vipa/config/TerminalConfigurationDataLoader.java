/*
 * Writes five DOL configuration files into the PED one after another. getConfigurationFileList
 * fixes the order, and the loop builds each file's text with the matching Verifone builder class.
 * loadFileintoTerminal then truncates and selects that file and writes the text at offset 0. The
 * first file that fails raises WpkDeviceDriverException, so the files after it are not written in
 * that call.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.hal.device.driver.exception.WpkDeviceDriverException;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.physical.comm.PedConnection;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class TerminalConfigurationDataLoader {

    /**
     * This method will make a list of terminal configuration files
     * prepare list of configuration file.
     *
     */
    private List<String> getConfigurationFileList() {
        // The order is TCDOL, ARQCDOL, AACDOL, TRMDOL, CTDOL; CTDOL comes last and is the only
        // builder that takes the connection.
        List<String> configFiles = new LinkedList<>();
        configFiles.add(TerminalCommandConstants.CFG_TCDOL);
        configFiles.add(TerminalCommandConstants.CFG_ARQCDOL);
        configFiles.add(TerminalCommandConstants.CFG_AACDOL);
        configFiles.add(TerminalCommandConstants.CFG_TRMDOL);
        configFiles.add(TerminalCommandConstants.CFG_CTDOL);
        return configFiles;
    }

    public void loadConfigurationDataFiles(PedConnection pedConnection) {

        // Make a list of files
        List<String> configFiles = getConfigurationFileList();
        boolean result = false;
        // configData lives outside the loop and is set only inside a matching case, so each name
        // added to the list needs its own case; otherwise the previous file's data, or null for
        // the first entry, would reach loadFileintoTerminal.
        StringBuilder configData = null;
        for (String fileNamefromList : configFiles) {
            // The names come from non-null constants, so both isPresent checks hold for every
            // entry of the built list.
            Optional<String> fileName = Optional.ofNullable(fileNamefromList);
            // prepare the file data if a file name is present
            if (fileName.isPresent()) {

                switch (fileName.get()) {
                    case TerminalCommandConstants.CFG_TCDOL: {
                        VerifoneTcDol tcDol = new VerifoneTcDol();
                        configData = tcDol.getConfigurationData();
                        break;
                    }
                    case TerminalCommandConstants.CFG_ARQCDOL: {
                        VerifoneArqcDol arqcDol = new VerifoneArqcDol();
                        configData = arqcDol.getConfigurationData();
                        break;
                    }
                    case TerminalCommandConstants.CFG_AACDOL: {
                        VerifoneAacDol aacDol = new VerifoneAacDol();
                        configData = aacDol.getConfigurationData();
                        break;
                    }
                    case TerminalCommandConstants.CFG_TRMDOL: {
                        VerifoneTrmDol trmDol = new VerifoneTrmDol();
                        configData = trmDol.getConfigurationData();
                        break;
                    }
                    case TerminalCommandConstants.CFG_CTDOL: {
                        VerifoneCtDol ctDol = new VerifoneCtDol(pedConnection);
                        configData = ctDol.getConfigurationData();
                        break;
                    }

                }

            }

            if (fileName.isPresent()) {
                result = loadFileintoTerminal(fileName.get(), configData, pedConnection);

                if (!result) {
                    // The message names the failing file; the loop stops here, leaving earlier
                    // files written and later ones untouched.
                    throw new WpkDeviceDriverException(WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorCode(),
                            WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorMessage(), new StringBuilder("Unable to Load file : ").append(fileName.get()).toString(), "wpk-hal-device-driver : configureApplicationSetting()",
                            WpkExceptionMessages.WPK_EXCEPTION_PED_CONFIGURATION.getErrorRecoveryAction());
                }
            }
        }

    }

/**
 * This method will inject configuration data file into ped
 */

public boolean loadFileintoTerminal(String fileName, StringBuilder fileData, PedConnection pedConnection) {
    // When the select fails, nothing is written and false is returned; fileData must be non-null
    // because toString is called on it.
    boolean resultFlag = VipaCommands.truncateAndSelectFile(fileName, pedConnection);

    if (resultFlag) {
        resultFlag = VipaCommands.updateFile(fileData.toString().getBytes(), 0, pedConnection);
    }

    return resultFlag;
}

}

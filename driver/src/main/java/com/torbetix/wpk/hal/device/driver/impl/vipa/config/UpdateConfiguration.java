package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.wpkenum.TimeOut;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.physical.comm.PedConnection;

import java.util.Map;

/**
 * Base class for editing key=value files on the PED. It reads the file, overwrites the values of
 * keys that are present and appends keys that are missing.
 */
public abstract class UpdateConfiguration {

    PedConnection pedConnection = null;

    public UpdateConfiguration(PedConnection pedConnection) {
        this.pedConnection = pedConnection;
    }

    public abstract boolean updateFileData(String fileName);

    public boolean updateExistingConfiguration(Map<String, String> map, String fileName) {
        // Returns false when selection fails or the updated file cannot be written.
        boolean selectResult = selectFile(fileName);
        if (!selectResult) {
            return false;
        }
        // read file size
        int fileSize = readFileSize(fileName);

        // The file bytes are turned into text so that keys can be found by string search and
        // offsets match byte positions.
        StringBuilder fileContent = readFileData(fileSize);

        String updatedContent = updateConfiguration(map, fileSize, fileContent.toString());
        // The whole file is written again, so a value of another length neither leaves old digits
        // behind nor runs into the next line.
        if (!updatedContent.equals(fileContent.toString())) {
            selectResult = truncateAndSelectFile(fileName)
                    && VipaCommands.updateFile(updatedContent.getBytes(), 0, pedConnection);
        }

        return selectResult;
    }

    public boolean selectFile(String fileName) {
        return VipaCommands.selectFile(fileName, pedConnection);
    }

    public boolean truncateAndSelectFile(String fileName) {
        return VipaCommands.truncateAndSelectFile(fileName, pedConnection);
    }

    public int readFileSize(String fileName) {
        return VipaCommands.readFileSize(fileName, pedConnection);
    }

    public StringBuilder readFileData(int fileSize) {
        byte[] terminalFileContent = VipaCommands.readBinary(fileSize, pedConnection);
        return new StringBuilder(Hex.hexToString(Hex.toString(terminalFileContent)));

    }

    public String updateConfiguration(Map<String, String> map, int fileSize, String fileContent) {

        StringBuilder updated = new StringBuilder(fileContent);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            int timeOut = 0;
            String newElement = null;
            String value = null;
            // for timeout convert miliseconds to seconds
            if (entry.getKey().equals(TimeOut.PIN_TIMEOUT.name())
                    || entry.getKey().equals(TimeOut.APPLICATION_SELECTION_TIMEOUT.name())) {
                // Integer division truncates, so 30000 gives 30 and 1500 gives 1.
                timeOut = Integer.parseInt(entry.getValue()) / 1000;
                newElement = new StringBuilder(entry.getKey()).append("=").append(timeOut).toString();
                value = String.valueOf(timeOut);
            } else {
                newElement = new StringBuilder(entry.getKey()).append("=").append(entry.getValue()).toString();
                value = entry.getValue();
            }
            // check if element not exist, append it to end
            if (fileContent.contains(entry.getKey())) {
                // The value offset is the key position plus the key length plus one for '='.
                // For example, in "PIN_TIMEOUT=30" the key is at 0, so the offset is 0 + 11 +
                // 1 = 12, the first digit of the value. The old value runs to the end of its line.
                int index = updated.indexOf(entry.getKey());
                // add 1 for '=' and add length of key
                index = index + 1 + entry.getKey().length();
                int end = index;
                while (end < updated.length() && updated.charAt(end) != '\n' && updated.charAt(end) != '\r') {
                    end++;
                }
                updated.replace(index, end, value);
            } else {
                // Appended entries go after the original end, one after another. No separator is
                // added between them.
                updated.append(newElement);

            }
        }
        return updated.toString();
    }

}

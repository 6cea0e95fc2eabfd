/*
 * Writes four fixed settings into a PED file through updateExistingConfiguration. Each key is
 * prefixed with a newline, so the base class matches it only where it starts a line.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.common.wpkenum.TimeOut;
import com.torbetix.wpk.hal.device.driver.objects.ApplicationSettingConstants;
import com.torbetix.wpk.physical.comm.PedConnection;

import java.util.HashMap;
import java.util.Map;

public class UpdateMapp extends UpdateConfiguration {

    public UpdateMapp(PedConnection pedConnection) {
        super(pedConnection);
    }

    @Override
    public boolean updateFileData(String fileName) {

        Map<String, String> map = new HashMap<>();
        // With the prefix, the value offset still lands just after '=': in
        // "\nTIMEOUT_NUMERIC_ENTRY=5" the key is at 0 and its length counts the newline. A key on
        // the first line has no newline before it, so it is appended instead of replaced.
        map.put("\n" + TimeOut.TIMEOUT_NUMERIC_ENTRY.name(), TimeOut.TIMEOUT_NUMERIC_ENTRY.getValue());
        map.put("\n" + ApplicationSettingConstants.AUTO_INITIALISE_CONTACTLESS.name(),
                ApplicationSettingConstants.AUTO_INITIALISE_CONTACTLESS.getValue());
        map.put("\n" + TimeOut.TIMEOUT_ALPHANUMERIC_ENTRY.name(), TimeOut.TIMEOUT_ALPHANUMERIC_ENTRY.getValue());
        map.put("\n" + ApplicationSettingConstants.CARD_INSERTION_CANCELS_CONTACTLESS.name(),
                ApplicationSettingConstants.CARD_INSERTION_CANCELS_CONTACTLESS.getValue());

        return updateExistingConfiguration(map, fileName);

    }

}

/*
 * Writes each CAPK file prepared by VerifoneCapk to the PED over the given connection. For each
 * name it truncates and selects the file, then writes that file's data at offset 0. Processing
 * stops at the first failed command and reports false, and files written before the failure stay
 * on the device.
 */
package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.objects.EmvConfigurationDriverParam;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Optional;
import java.util.Set;

public class VerifoneCapkFileLoader {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(VerifoneCapkFileLoader.class);
	EmvConfigurationDriverParam emvConfiguration = null;
	PedConnection pedConnection = null;

	public VerifoneCapkFileLoader(EmvConfigurationDriverParam emvConfig, PedConnection pedConn) {
		this.emvConfiguration = emvConfig;
		this.pedConnection = pedConn;
	}

	/**
	 * Returns true only when every file is both selected and written. When no files are prepared
	 * it returns false, because the flag starts false. HashMap keys have no fixed order, so which
	 * files get written before a failure can vary between runs.
	 */
	public boolean injectCapkFileintoPed() {
		boolean resultFlag = false;
		VerifoneCapk verifoneCapk = new VerifoneCapk(emvConfiguration);
		HashMap<String, String> capkFileandData = verifoneCapk.prepareCapkData();
		Set<String> filenames = capkFileandData.keySet();
		for (String filename : filenames) {
			String fileData = capkFileandData.get(filename);
			LOGGER.info("FILE_DATA", () -> filename, () -> fileData);
			// updateFile takes no file name, so the select must come first; the update relies on
			// the file chosen by this call.
			resultFlag = VipaCommands.truncateAndSelectFile(filename, pedConnection);
			if (!resultFlag) {
				LOGGER.error("SELECT_FILE_FAILED", () -> filename);
				return resultFlag;
			}
			Optional<String> fileDataOptional = Optional.ofNullable(fileData);
			if (fileDataOptional.isPresent()) {
				// getBytes uses the platform default charset, so the hex text is sent as its
				// character bytes rather than as decoded binary.
				resultFlag = VipaCommands.updateFile(fileDataOptional.get().getBytes(), 0, pedConnection);
			}
			if (!resultFlag) {
				LOGGER.error("UPDATE_FILE_FAILED", () -> filename);
				return resultFlag;
			}
		}
		return resultFlag;
	}
}

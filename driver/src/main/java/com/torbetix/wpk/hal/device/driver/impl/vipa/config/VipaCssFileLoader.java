package com.torbetix.wpk.hal.device.driver.impl.vipa.config;

import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the style sheet the PED's HTML screens use to its file vipa.css: truncate and select,
 * then update from offset 0.
 */
public class VipaCssFileLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(VipaCssFileLoader.class);

	/** The style sheet's file name on the PED. */
	public static final String CSS_FILE_NAME = "vipa.css";

	private final PedConnection pedConnection;

	public VipaCssFileLoader(PedConnection pedConnection) {
		this.pedConnection = pedConnection;
	}

	/**
	 * Reads the stream to its end and closes it. A null stream (no style sheet to hand) writes
	 * nothing and gives false; so does a failed select or update.
	 *
	 * @throws IOException
	 *             when the stream cannot be read
	 */
	public boolean injectCssFile(InputStream cssStream) throws IOException {
		if (cssStream == null) {
			LOGGER.error("ERROR_MSG", () -> "No css file to inject");
			return false;
		}
		byte[] cssData;
		try (InputStream in = cssStream) {
			cssData = in.readAllBytes();
		}
		if (!VipaCommands.truncateAndSelectFile(CSS_FILE_NAME, pedConnection)) {
			LOGGER.error("SELECT_FILE_FAILED", () -> CSS_FILE_NAME);
			return false;
		}
		if (!VipaCommands.updateFile(cssData, 0, pedConnection)) {
			LOGGER.error("UPDATE_FILE_FAILED", () -> CSS_FILE_NAME);
			return false;
		}
		LOGGER.info("FILE_DATA", () -> CSS_FILE_NAME, () -> cssData.length + " bytes");
		return true;
	}
}

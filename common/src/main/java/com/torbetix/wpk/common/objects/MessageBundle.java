package com.torbetix.wpk.common.objects;

import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The texts shown on the PED. Each caller gives its default text; an entry of the same key in the
 * override bundle replaces it.
 */
public class MessageBundle {

	private static final Logger LOGGER = LoggerFactory.getLogger(MessageBundle.class);

	private final Properties messages = new Properties();

	/**
	 * @param bundleName a properties file path, or else a class-path resource, holding overrides;
	 *            null or "" means none
	 */
	public MessageBundle(String bundleName) {
		if (bundleName == null || bundleName.isEmpty()) {
			return;
		}
		File file = new File(bundleName);
		try (InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
				: MessageBundle.class.getClassLoader().getResourceAsStream(bundleName)) {
			if (in != null) {
				messages.load(in);
			} else {
				LOGGER.warn("FILE_NOT_FOUND", () -> bundleName);
			}
		} catch (IOException e) {
			LOGGER.error("ERROR_MSG", e, () -> bundleName);
		}
	}

	public String getMessage(String key, String defaultText) {
		return messages.getProperty(key, defaultText);
	}
}

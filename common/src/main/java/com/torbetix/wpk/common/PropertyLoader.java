package com.torbetix.wpk.common;

import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public final class PropertyLoader {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyLoader.class);

	private PropertyLoader() {
	}

	/**
	 * Reads a properties file. A file that cannot be read is logged and gives empty properties, so
	 * the caller's own checks on the expected keys decide what happens next.
	 */
	public static Properties loadPropertyFile(File file) {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			properties.load(in);
		} catch (IOException e) {
			LOGGER.error("ERROR_MSG", e, () -> file);
		}
		return properties;
	}
}

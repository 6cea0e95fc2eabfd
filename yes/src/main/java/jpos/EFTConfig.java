package jpos;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.util.Properties;

import yes.yeseft.util.CommonUtil;

/**
 * The EFT client's settings: the file yeseft.properties in the home folder (YESEFT_HOME, else the
 * working folder). An address setting is written host:port.
 */
public class EFTConfig {

	public static final String FILE_NAME = "yeseft.properties";

	private final Properties properties = new Properties();

	public EFTConfig() {
		String home = CommonUtil.getYesPayhome();
		File file = new File(home == null ? "." : home, FILE_NAME);
		if (file.isFile()) {
			try (Reader reader = new FileReader(file)) {
				properties.load(reader);
			} catch (IOException e) {
				System.err.println("Can't read the settings " + file + ": " + e);
			}
		}
	}

	/** The setting, or null when it is unset or blank. */
	public String getProperty(String key) {
		String value = properties.getProperty(key);
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}

	/** The address host:port of the setting, or null when it is unset. */
	public InetSocketAddress getAddress(String key) {
		String value = getProperty(key);
		if (value == null) {
			return null;
		}
		int colon = value.lastIndexOf(':');
		return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
	}

	/** The setting responseTimerTimeout, or the default given when it is unset. */
	public int getResponseTimerTimeout(int dflt) {
		String value = getProperty("responseTimerTimeout");
		return value == null ? dflt : Integer.parseInt(value);
	}
}

package yes.yeseft.server;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import yes.yeseft.util.CommonUtil;

/**
 * The texts shown to the user, by key: those of messages.properties in the home folder when it has
 * the key, else the default the caller gives.
 */
public final class MessageResource {

	private static final Properties MESSAGES = load();

	private MessageResource() {
	}

	public static String getMessage(String key, String dflt) {
		return MESSAGES.getProperty(key, dflt);
	}

	private static Properties load() {
		Properties messages = new Properties();
		String home = CommonUtil.getYesPayhome();
		File file = new File(home == null ? "." : home, "messages.properties");
		if (file.isFile()) {
			try (Reader reader = new FileReader(file)) {
				messages.load(reader);
			} catch (IOException e) {
				System.err.println("Can't read the messages " + file + ": " + e);
			}
		}
		return messages;
	}
}

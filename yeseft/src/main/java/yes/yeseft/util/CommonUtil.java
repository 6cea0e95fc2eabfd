package yes.yeseft.util;

import java.io.File;

/**
 * Where the EFT client keeps its files: the folder named by the environment variable YESEFT_HOME.
 */
public final class CommonUtil {

	/** The environment variable that names the home folder. */
	public static final String HOME_VARIABLE = "YESEFT_HOME";

	private CommonUtil() {
	}

	/** The home folder, or null when YESEFT_HOME is unset or blank. */
	public static String getYESEFTHomeFromEnv() {
		String home = System.getenv(HOME_VARIABLE);
		return (home == null || home.trim().isEmpty()) ? null : home.trim();
	}

	/** The same home folder, under the name the payment classes use. */
	public static String getYesPayhome() {
		return getYESEFTHomeFromEnv();
	}

	/** The file at the path, which need not exist yet. */
	public static File getFile(String path) {
		return new File(path);
	}
}

package yes.yeseft.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The password of a trust store, derived from a seed: the bytes of the file at the path given, or the
 * path itself when it names no file (e.g. a folder).
 */
public class TrustStrorePwd {

	private final String path;

	public TrustStrorePwd(String path) {
		this.path = path;
	}

	/** The SHA-256 digest of the seed as hex, or null when it can't be made. */
	public String generateTrustStorePassword() {
		try {
			File seed = new File(path);
			byte[] bytes = seed.isFile() ? Files.readAllBytes(seed.toPath()) : path.getBytes(StandardCharsets.UTF_8);
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

package yes.util;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES key handling: a key read from a key store, the master key made from it, and the cipher.
 */
public final class CryptUtils {

	private static final String ALGORITHM = "DESede";

	private CryptUtils() {
	}

	/**
	 * The key stored under an alias in a JCEKS key store.
	 * @param password the key store's password, also the key's
	 * @param keyStorePath the key store file
	 * @param alias the key's alias
	 */
	public static byte[] getKey(String password, String keyStorePath, String alias) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JCEKS");
		try (FileInputStream in = new FileInputStream(keyStorePath)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore.getKey(alias, password.toCharArray()).getEncoded();
	}

	/** A 24-byte triple-DES key: a 16-byte key gets its first 8 bytes again, a longer one is cut to 24. */
	public static byte[] getMasterKey(byte[] key) {
		byte[] master = Arrays.copyOf(key, 24);
		if (key.length == 16) {
			System.arraycopy(key, 0, master, 16, 8);
		}
		return master;
	}

	/** Runs triple-DES (ECB, no padding) over the data in the cipher mode given, e.g. Cipher.DECRYPT_MODE. */
	public static byte[] decrypt(byte[] data, byte[] key, int cipherMode) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
		cipher.init(cipherMode, new SecretKeySpec(key, ALGORITHM));
		return cipher.doFinal(data);
	}
}

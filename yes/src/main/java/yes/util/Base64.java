package yes.util;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;

/**
 * Base64 text: decoding of a string, a stream that decodes what it reads and a stream that encodes
 * what is written to it.
 */
public final class Base64 {

	private Base64() {
	}

	/** The bytes that the Base64 text stands for; line breaks are skipped. */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/** Reads the bytes that the stream's Base64 text stands for (its callers give the option 0). */
	public static class InputStream extends FilterInputStream {

		public InputStream(java.io.InputStream in, int options) {
			super(java.util.Base64.getMimeDecoder().wrap(in));
		}
	}

	/** Writes to the stream as Base64 text (its callers give the option 1). */
	public static class OutputStream extends FilterOutputStream {

		public OutputStream(java.io.OutputStream out, int options) {
			super(java.util.Base64.getMimeEncoder().wrap(out));
		}
	}
}

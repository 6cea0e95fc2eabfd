package yes.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Base64 text: decoding of a string, and streams that decode or encode what passes through them.
 */
public final class Base64 {

	/** Stream option: the stream decodes. */
	public static final int DECODE = 0;
	/** Stream option: the stream encodes. */
	public static final int ENCODE = 1;

	private Base64() {
	}

	/** The bytes that the Base64 text stands for; line breaks are skipped. */
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/**
	 * Reads from a stream, decoding its Base64 text (DECODE) or giving its bytes as Base64 text (ENCODE).
	 */
	public static class InputStream extends FilterInputStream {

		public InputStream(java.io.InputStream in, int options) throws IOException {
			super(options == ENCODE ? new ByteArrayInputStream(java.util.Base64.getMimeEncoder().encode(in.readAllBytes()))
					: java.util.Base64.getMimeDecoder().wrap(in));
		}
	}

	/**
	 * Writes to a stream, as Base64 text (ENCODE) or as the bytes that the written Base64 text stands for
	 * (DECODE, done on close).
	 */
	public static class OutputStream extends FilterOutputStream {

		public OutputStream(final java.io.OutputStream out, int options) {
			super(options == ENCODE ? java.util.Base64.getMimeEncoder().wrap(out) : new ByteArrayOutputStream() {
				@Override
				public void close() throws IOException {
					out.write(decode(toString("US-ASCII")));
					out.close();
				}
			});
		}
	}
}

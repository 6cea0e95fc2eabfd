package YESPay.Ingenico.request;

/**
 * Codes the card terminal answers with.
 */
public final class TerminalCommandConstants {

	/** The answer to a wait for a key that ended with no key pressed. */
	public static final String Cancelled = "FF";

	private TerminalCommandConstants() {
	}
}

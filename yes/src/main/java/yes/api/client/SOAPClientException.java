package yes.api.client;

/**
 * A SOAP call that failed: the endpoint could not be reached, or the service answered with a fault.
 */
public class SOAPClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public SOAPClientException(String message, Throwable cause) {
		super(message, cause);
	}
}

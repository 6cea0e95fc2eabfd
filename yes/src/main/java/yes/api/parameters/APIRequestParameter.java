package yes.api.parameters;

import java.io.Serializable;

/**
 * Base of the request beans sent to the SOAP services.
 */
public class APIRequestParameter implements Serializable {

	private static final long serialVersionUID = 1L;
}

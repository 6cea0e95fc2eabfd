package yes.api.parameters;

import java.io.Serializable;

/**
 * Base of the response beans returned by the SOAP services.
 */
public class APIResponseParameter implements Serializable {

	private static final long serialVersionUID = 1L;
}

/*
 * An empty request bean asking for the EMV configuration.
 */
package yes.api.parameters.request;

import yes.api.parameters.APIRequestParameter;

public class EMVConfigurationRequest extends APIRequestParameter {

	private static final long serialVersionUID = 1L;
}

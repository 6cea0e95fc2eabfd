/*
 * A response type that adds nothing to APIResponseParameter but serialVersionUID.
 */
package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

public class EFTKeyStatusResponse extends APIResponseParameter {

	private static final long serialVersionUID = 1L;
}

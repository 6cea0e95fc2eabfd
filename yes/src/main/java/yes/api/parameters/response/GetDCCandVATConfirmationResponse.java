package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * The DCC/VAT server's answer to the confirmation of a transaction.
 */
public class GetDCCandVATConfirmationResponse extends APIResponseParameter {

	private static final long serialVersionUID = 1L;

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

package com.torbetix.wpk.hal.device.wrapper.objects;

/** The card's answer to the second GenAC. */
public class SecondGenAcWrapperResult {

	/** The PED's status word, e.g. 9000; null when it did not answer. */
	private String responseStatus;
	/** 9F27: 40 a transaction certificate (approved), 00 an application cryptogram (declined). */
	private String cryptogramInformationData;
	/** The card approved the transaction. */
	private boolean approved;

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getCryptogramInformationData() {
		return cryptogramInformationData;
	}

	public void setCryptogramInformationData(String cryptogramInformationData) {
		this.cryptogramInformationData = cryptogramInformationData;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}
}

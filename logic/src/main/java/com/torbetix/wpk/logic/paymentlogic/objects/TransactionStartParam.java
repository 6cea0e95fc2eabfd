package com.torbetix.wpk.logic.paymentlogic.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonParam;

/** What the caller starts a transaction with; the application version goes into the DCC request. */
public class TransactionStartParam extends TransactionStartCommonParam {

	private String applicationVersion;

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}
}

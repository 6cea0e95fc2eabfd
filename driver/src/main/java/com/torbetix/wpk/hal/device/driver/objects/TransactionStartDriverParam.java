/*
 * Adds to the common transaction start parameters a flag for whether CVV entry is required. It is
 * true until a caller sets it otherwise.
 */
package com.torbetix.wpk.hal.device.driver.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonParam;

public class TransactionStartDriverParam extends TransactionStartCommonParam {
	private boolean isCvvInputRequired = true;

	public boolean isCvvInputRequired() {
		return isCvvInputRequired;
	}

	public void setCvvInputRequired(boolean isCvvInputRequired) {
		this.isCvvInputRequired = isCvvInputRequired;
	}
	
	
}

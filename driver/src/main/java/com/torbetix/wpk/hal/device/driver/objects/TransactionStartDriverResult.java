/*
 * Extends the common transaction start result with driver outcome flags (fallback, chip read
 * required, contactless fallforward) and an error response text. The flags start false and the
 * text starts null. Only the setters change them, and nothing here derives their values.
 */
package com.torbetix.wpk.hal.device.driver.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonResult;

public class TransactionStartDriverResult extends TransactionStartCommonResult {
	private boolean isFallback;
	private boolean isChipReadRequired;
	private boolean isCtlsFallforward;
	private String errorResponse=null;
	
	
    	public boolean isFallback() {
		return isFallback;
	}

	public void setFallback(boolean isFallback) {
		this.isFallback = isFallback;
	}

	public boolean isChipReadRequired() {
		return isChipReadRequired;
	}

	public void setChipReadRequired(boolean isChipReadRequired) {
		this.isChipReadRequired = isChipReadRequired;
	}

	public boolean isCtlsFallforward() {
		return isCtlsFallforward;
	}

	public void setCtlsFallforward(boolean isCtlsFallforward) {
		this.isCtlsFallforward = isCtlsFallforward;
	}

	public String getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(String errorResponse) {
		this.errorResponse = errorResponse;
	}

}

/*
 * Holds transaction-start output from the card-read and first Generate AC calls, adding fallback,
 * chip-read-required and error-text fields; a card-read result is passed back into
 * performFirstGenAc.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonResult;

public class TransactionStartWrapperResult extends TransactionStartCommonResult {

    /**
     * Both boolean flags start false until set.
     */
    private boolean isFallback;

    private boolean isChipReadRequired;

    /**
     * Starts null, so null means no error text was recorded.
     */
    private String errorResponse = null;

    public boolean isFallback() {
        return isFallback;
    }

    public void setFallback(boolean fallback) {
        isFallback = fallback;
    }

    public boolean isChipReadRequired() {
        return isChipReadRequired;
    }

    public void setChipReadRequired(boolean chipReadRequired) {
        isChipReadRequired = chipReadRequired;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }
}

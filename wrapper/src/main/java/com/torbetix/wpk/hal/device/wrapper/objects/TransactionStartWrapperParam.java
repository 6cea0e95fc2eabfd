/*
 * Carries transaction-start input for the device wrapper, adding to the common start parameters a
 * CVV-input flag that is true until cleared.
 */
package com.torbetix.wpk.hal.device.wrapper.objects;

import com.torbetix.wpk.common.objects.TransactionStartCommonParam;

public class TransactionStartWrapperParam extends TransactionStartCommonParam {

    private boolean isCvvInputRequired = true;


    public boolean isCvvInputRequired() {
        return isCvvInputRequired;
    }

    public void setCvvInputRequired(boolean cvvInputRequired) {
        isCvvInputRequired = cvvInputRequired;
    }

}

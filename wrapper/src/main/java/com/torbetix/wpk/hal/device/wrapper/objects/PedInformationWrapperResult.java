package com.torbetix.wpk.hal.device.wrapper.objects;

/** Feature information of the PED (the VIPA wrapper gives none). */
public class PedInformationWrapperResult {

}

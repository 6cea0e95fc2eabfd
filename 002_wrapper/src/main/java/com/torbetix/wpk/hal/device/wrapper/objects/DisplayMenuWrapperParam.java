package com.torbetix.wpk.hal.device.wrapper.objects;

/** One option of a menu shown on the PED. */
public class DisplayMenuWrapperParam {

}

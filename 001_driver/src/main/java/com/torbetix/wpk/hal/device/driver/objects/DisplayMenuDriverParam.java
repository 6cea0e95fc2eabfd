package com.torbetix.wpk.hal.device.driver.objects;

/** One option of a menu shown on the PED. */
public class DisplayMenuDriverParam {

}

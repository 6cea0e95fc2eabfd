package com.torbetix.wpk.hal.device.driver.objects;

/** The contactless configuration written to the PED's contactless EMV file. */
public class CtlsConfigurationDriverParam {

}

package com.torbetix.wpk.hal.device.wrapper.objects;

/** The contactless configuration to write to the PED. */
public class CtlsConfigurationWrapperParam {

}

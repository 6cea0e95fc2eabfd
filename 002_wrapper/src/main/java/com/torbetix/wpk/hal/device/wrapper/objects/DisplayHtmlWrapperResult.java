package com.torbetix.wpk.hal.device.wrapper.objects;

/** The outcome of showing an HTML page on the PED. */
public class DisplayHtmlWrapperResult {

}

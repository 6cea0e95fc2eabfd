package com.torbetix.wpk.hal.device.driver.objects;

/** The outcome of showing an HTML page on the PED. */
public class DisplayHtmlDriverResult {

}

package com.torbetix.wpk.hal.device.driver.objects;

/** The card's answer to the second GenAC. */
public class SecondGenAcDriverResult {

}

package com.torbetix.wpk.hal.device.wrapper.objects;

/** The card's answer to the second GenAC. */
public class SecondGenAcWrapperResult {

}

package com.torbetix.wpk.hal.device.driver.objects;

/** Information about the connected device (the VIPA driver gives none). */
public class DeviceDriverInfo {

}

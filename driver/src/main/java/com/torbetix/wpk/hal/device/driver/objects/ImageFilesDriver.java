package com.torbetix.wpk.hal.device.driver.objects;

/** Images to load to the PED (the VIPA driver loads none). */
public class ImageFilesDriver {

}

package com.torbetix.wpk.hal.device.wrapper.objects;

/** Images to load to the PED (the VIPA wrapper loads none). */
public class ImageFilesWrapper {

}

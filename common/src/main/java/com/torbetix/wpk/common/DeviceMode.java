package com.torbetix.wpk.common;

/** A mode the PED can be set to; the VIPA driver supports none (setDeviceMode returns false). */
public enum DeviceMode {
}

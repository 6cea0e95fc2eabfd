package com.torbetix.wpk.hal.device.driver;

/** The device drivers the factory can build. */
public enum DeviceDreiverName {
	VIPA;
}

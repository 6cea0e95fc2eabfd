/*
 * Every driver name, VIPA or any other, yields a new VIPA driver built on the given connection and
 * terminal info; nothing is cached between calls.
 */
package com.torbetix.wpk.hal.device.driver.factories;

import com.torbetix.wpk.common.objects.TerminalInfo;
import com.torbetix.wpk.hal.device.driver.DeviceDreiverName;
import com.torbetix.wpk.hal.device.driver.DeviceDriver;
import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.DeviceDriverVipaImpl;
import com.torbetix.wpk.physical.comm.PedConnection;

/** Builds the device driver of the given name over a PED connection. */
public class DeviceDriverFactory {

	public DeviceDriver getDeviceDriver(PedConnection pedConnection, DeviceDreiverName driverName,
			TerminalInfo terminalInfo) {
		// A null driverName throws NullPointerException at this switch, before any driver is
		// built.
		switch (driverName) {
		case VIPA:
		default:
			return new DeviceDriverVipaImpl(pedConnection, terminalInfo);
		}
	}
}

package com.torbetix.wpk.physical.comm.impl;

import com.fazecast.jSerialComm.SerialPort;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

/**
 * Serial port set-up and the rule that tells when buffered PED bytes make a whole reply.
 */
public class ConnectionHelper {

	private static final int NAD = 0x01;

	/**
	 * Applies the line settings of the connection detail, with non-blocking reads: the data
	 * listener reads only what is available.
	 */
	public void updateSerialPortParameters(SerialPort serialPort, DeviceConnectionDetail detail) {
		serialPort.setComPortParameters(detail.getBaudRate(), detail.getDataBits(), detail.getStopBits(),
				detail.getParity());
		serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		serialPort.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
	}

	/**
	 * True once the buffer holds a whole frame chain: frames of NAD, PCB, LEN, LEN bytes and the
	 * LRC, each with the chaining bit of PCB set but the last. Bytes that do not start with the NAD
	 * wake the caller too, who would otherwise wait for a frame that never comes.
	 */
	public boolean isNotify(byte[] buffer, int bytesHeld) {
		int start = 0;
		while (true) {
			if (bytesHeld - start < 4) {
				return false;
			}
			if ((buffer[start] & 0xFF) != NAD) {
				return true;
			}
			int end = start + 3 + (buffer[start + 2] & 0xFF) + 1;
			if (bytesHeld < end) {
				return false;
			}
			if ((buffer[start + 1] & 0x01) == 0) {
				return true;
			}
			start = end;
		}
	}
}

/*
 * Mutable settings for one PED link, handed to PedConnectionFactory to build a connection.
 * ConnectionHelper.updateSerialPortParameters passes baudRate, dataBits, stopBits and parity
 * unchanged to jSerialComm's setComPortParameters. The remaining fields choose and address the
 * transport. Fields without an initializer are null or 0 until set, so timeOut stays 0 unless a
 * caller sets it.
 */
package com.torbetix.wpk.physical.comm.objects;

import com.fazecast.jSerialComm.SerialPort;
import com.torbetix.wpk.common.wpkenum.PedIdentifier;
import com.torbetix.wpk.physical.comm.PedConnectionType;

/**
 * How to reach the PED. port is the serial port name, or the TCP port number; connectionTimeOut
 * (milliseconds, as text) bounds opening the link; timeOut (milliseconds) is the first wait for a
 * reply. The serial settings are used only for SERIAL.
 */
public class DeviceConnectionDetail {

	private PedConnectionType pedConnectionType;
	private PedIdentifier pedIdentifier;
	private String port;
	private String serverIpAddress;
	/**
	 * Held as text, unlike timeOut. The tests set "3000", and "1000" where they time how long
	 * opening takes to give up.
	 */
	private String connectionTimeOut;
	private long timeOut;
	private String terminalId;
	private String instanceId;
	/**
	 * A detail left untouched opens a serial port at 115200 baud with 8 data bits.
	 */
	private int baudRate = 115200;
	private int dataBits = 8;
	/**
	 * These are jSerialComm constants, not counts, and they go to setComPortParameters unchanged,
	 * so set stopBits and parity only with SerialPort constants such as ONE_STOP_BIT and
	 * NO_PARITY.
	 */
	private int stopBits = SerialPort.ONE_STOP_BIT;
	private int parity = SerialPort.NO_PARITY;

	public PedConnectionType getPedConnectionType() {
		return pedConnectionType;
	}

	public void setPedConnectionType(PedConnectionType pedConnectionType) {
		this.pedConnectionType = pedConnectionType;
	}

	public PedIdentifier getPedIdentifier() {
		return pedIdentifier;
	}

	public void setPedIdentifier(PedIdentifier pedIdentifier) {
		this.pedIdentifier = pedIdentifier;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServerIpAddress() {
		return serverIpAddress;
	}

	public void setServerIpAddress(String serverIpAddress) {
		this.serverIpAddress = serverIpAddress;
	}

	public String getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(String connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}
}

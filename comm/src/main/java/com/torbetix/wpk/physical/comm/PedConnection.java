package com.torbetix.wpk.physical.comm;

import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

import java.util.List;

/**
 * Transport to a PED device, one implementation per PedConnectionType, built by
 * PedConnectionFactory. Call openConnection() before send or receive and closeConnection() when
 * finished. The Ethernet client implementation passes the receive timeout to Socket.setSoTimeout,
 * so it is in milliseconds. That implementation returns null from receive when no bytes arrived or
 * the read timed out, so callers must handle null.
 */
public interface PedConnection {

	/**
	 * This method will connect to the specified Port number of PED device.
	 * 
	 * @return boolean.
	 */
	public boolean openConnection();

	/**
	 * This method will close to the connection with device.
	 * 
	 * @return boolean.
	 */
	public boolean closeConnection();

	/**
	 * Gets the value of the field connection detail.
	 * 
	 * @return deviceConnectionDetail - The connection detail.
	 */
	public DeviceConnectionDetail getConnectionDetail();

	/**
	 * This method is to interact with device by passing data to it for the
	 * operation.
	 * 
	 * @param inputData
	 *            - These are the parameter which required to interact with
	 *            device.
	 * @param timeout
	 *            - This should be specify as transmitting timeout of port.
	 * @return boolean - It shows whether data transmitted properly or not.
	 */
	public boolean send(byte[] inputData, long timeout);

	/**
	 * This method is to interact with device by receiving data from it for the
	 * operation which was done on this device.
	 * 
	 * @param timeout
	 *            - This should be specify as receiving timeout of port.
	 * @return byte Array - Value of operation which was done on the PED device
	 *         will be return by this method.
	 */
	public byte[] receive(long timeout);

	/**
	 * This method is to process the input or output data of the PED.
	 * 
	 * @param timeout
	 *            - data sending and receiving
	 * @param inputdata
	 *            - This is the parameter which required to interact with
	 *            device.
	 * @param cmdType
	 *            - This is type of command: interactive or noninteractive.
	 * @return byte Array - Processed Data of the PED device will be return by
	 *         this method.
	 */
	public byte[] sendRecieve(long timeout, byte[] inputdata, String cmdType);

	/**
	 * This will intrupt any interaction with pidPad it will stop send receive
	 * operation to pinpad
	 * 
	 * @return -true : if successful
	 * 
	 */
	public boolean interruptComm();

	/**
	 * Method responsible for serial port discovering.
	 * 
	 * @return port.
	 */

	public List<String> getCommPorts();

}

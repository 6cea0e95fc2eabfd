/*
 * Connects to a PED over a serial port using jSerialComm. openConnection opens the configured
 * port, retrying until a timeout, registers this object as the port's data listener, and accepts
 * the link only if a date/time probe gets a reply. Incoming bytes arrive on the listener thread in
 * serialEvent, which appends them to a fixed buffer under the shared lock and wakes waiters.
 * receive and sendRecieve wait on that same lock, then copy the buffer out and reset its count.
 * sendRecieve returns null until openConnection has opened the port.
 */
package com.torbetix.wpk.physical.comm.impl;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.torbetix.wpk.common.Hex;
import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.constants.ConnectionConstants;
import com.torbetix.wpk.physical.comm.exception.WpkPhysicalCommException;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class SerialConnectionImpl implements PedConnection, SerialPortDataListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(SerialConnectionImpl.class);
	private final DeviceConnectionDetail deviceConnectionDetail;
	private SerialPort serialPort;
	private ConnectionHelper connectionHelper;
	/**
	 * Bytes collected by serialEvent, valid from index 0 up to serialDataBytesAvailable; each
	 * copy-out resets the count to 0 rather than clearing the array.
	 */
	private final byte[] serialData = new byte[2048];
	private int serialDataBytesAvailable = 0;
	/**
	 * Monitor shared by caller threads and the listener thread; waits in receive, sendRecieve and
	 * simpleCall end on timeout or on notifyAll from serialEvent or interruptComm.
	 */
	private Object lock;
	private InputStream portIn;
	private OutputStream portOut;
	private ConnectionPortOperationImpl serialPortOperationImpl;
	/**
	 * Set by flow and cleared after the wait in simpleCall when the call is interactive;
	 * interactive is recorded per sendRecieve call.
	 */
	private boolean insideFlow;
	private boolean interactive;

	/**
	 * Instantiates a new serial connection impl.
	 *
	 * @param deviceConnectionDetail the device connection detail
	 */
	public SerialConnectionImpl(DeviceConnectionDetail deviceConnectionDetail) {
		serialPort = null;
		this.deviceConnectionDetail = deviceConnectionDetail;
		this.connectionHelper = new ConnectionHelper();
		this.serialPortOperationImpl = new ConnectionPortOperationImpl();
		this.lock = new Object();
	}

	/**
	 * Gets the connection detail.
	 *
	 * @return the connection detail
	 */
	@Override
	public DeviceConnectionDetail getConnectionDetail() {
		return this.deviceConnectionDetail;
	}

	/**
	 * Open connection.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean openConnection() {
		LOGGER.info("OPEN_CONNECTION");

		try {
			String userSelectedPortName = getConnectionDetail().getPort();
			serialPort = SerialPort.getCommPort(userSelectedPortName);
			connectionHelper.updateSerialPortParameters(serialPort, getConnectionDetail());
			// Parsed as milliseconds; a non-numeric value throws NumberFormatException, the only
			// exception caught here, which is rethrown as WpkPhysicalCommException.
			long timeout = Long.parseLong(getConnectionDetail().getConnectionTimeOut());
			long startTime = System.currentTimeMillis();

			boolean status = false;

			// With a timeout of 1000, this makes about ten attempts 100 ms apart, and status keeps
			// the last result.
			while (!(status = serialPort.openPort())) {
				KernelUtility.delay(100L);

				if ((System.currentTimeMillis() - startTime) >= timeout) {
					break;
				}
			}

			if (status) {
				// Streams are assigned before the listener is added because serialEvent reads
				// portIn as soon as data arrives.
				this.portOut = serialPort.getOutputStream();
				this.portIn = serialPort.getInputStream();
				// Register listener for returning control from response.
				serialPort.addDataListener(this);
				// The result depends on the device answering the probe, not just on the port
				// opening.
				return getDateTime();
			}
		} catch (NumberFormatException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : openConnection() ",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorRecoveryAction(), ex);
		}
		// Reached when the port did not open within the timeout.
		return Boolean.FALSE;
	}

	/**
	 * Close connection.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean closeConnection() {
		LOGGER.info("CLOSE_CONNECTION");
		try {

			if (this.portOut != null) {
				this.portOut.close();
				portOut = null;
			}

			if (this.portIn != null) {
				this.portIn.close();
				portIn = null;
			}

			// Nulling serialPort makes any later serialEvent just wake waiters and return; a
			// repeated close finds every field null and returns true.
			if (this.serialPort != null) {
				serialPort.removeDataListener();
				serialPort.closePort();
				serialPort = null;
			}

			return true;
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : closeConnection()",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
		}
	}

	/**
	 * Send.
	 *
	 * @param command the command
	 * @param timeout the timeout
	 * @return true, if successful
	 */
	@Loggable
	@Override
	public boolean send(byte[] command, long timeout) {
	    try {
	        // Returns true or throws; an IOException from the write becomes
	        // WpkPhysicalCommException, so false is never returned.
	        this.serialPortOperationImpl.writeExecutor(command, this.portOut, timeout);
	        return true;
	    }
	    catch(IOException ex) {
            LOGGER.error("ERROR_MSG", ex);
            throw new WpkPhysicalCommException(WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
                            WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
                            "wpk-physical-comm : send()",
                            WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
	    }
	 }

	/**
	 * Receive.
	 *
	 * @param timeout the timeout
	 * @return the byte[]
	 */
	@Loggable
	@Override
	public byte[] receive(long timeout) {
		try {
			synchronized (this.lock) {
				// Waits up to timeout ms, where 0 means wait until notified, per Object.wait.
				this.lock.wait(timeout);
			}
			
			// No data gives null here, whereas sendRecieve gives an empty array.
			if (serialDataBytesAvailable == 0) {
				return null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// After interruption the caller gets the communications-error array from
			// ConnectionConstants in place of device data.
			this.serialDataBytesAvailable = ConnectionConstants.getSerialPortCommunicationsErrorArray().length;
			System.arraycopy(ConnectionConstants.getSerialPortCommunicationsErrorArray(), 0, this.serialData, 0,
					this.serialDataBytesAvailable);
		}
		byte[] result = new byte[this.serialDataBytesAvailable];
		System.arraycopy(this.serialData, 0, result, 0, this.serialDataBytesAvailable);
		this.serialDataBytesAvailable = 0;
		return result;
	}

	/**
	 * Send recieve.
	 *
	 * @param timeout the timeout
	 * @param command the command
	 * @param cmdType the command type
	 * @return the byte[]
	 */
	@Loggable
	@Override
	public byte[] sendRecieve(long timeout, byte[] command, String cmdType) {

		// Stored so that simpleCall can tell an interactive exchange from a plain one.
		this.interactive = cmdType.equalsIgnoreCase("interactive");

		if (this.serialPort == null) {
			return null;
		}

		// Send and wait for response.
		synchronized (this.lock) {
			byte[] reply;

			// Drops stale bytes so the reply holds only what arrives after this send.
			this.serialDataBytesAvailable = 0;

			this.send(command, timeout);

			// Both paths wait getTimeOut() on the lock; the wait releases the lock, so serialEvent
			// can fill the buffer meanwhile.
			if (cmdType.equalsIgnoreCase("interactive")) {
				flow();
			} else {
				simpleCall();
			}

			// A second wait of up to timeout happens only if nothing arrived, so the total wait
			// can reach getTimeOut() plus timeout.
			if (this.serialDataBytesAvailable == 0) {
				try {
					this.lock.wait(timeout);

				} catch (InterruptedException e) {
					// Restore the interrupted status.
					Thread.currentThread().interrupt();

					LOGGER.error("ERROR_MSG", e);
				}
			}

			if (this.serialDataBytesAvailable == 0) {
				reply = new byte[0];
			} else {
				reply = new byte[this.serialDataBytesAvailable];
				System.arraycopy(this.serialData, 0, reply, 0, this.serialDataBytesAvailable);
				this.serialDataBytesAvailable = 0;
			}

			return reply; // Empty buffer if no response was received.
		}
	}

	/**
	 * Flow.
	 */
	private synchronized void flow() {
		// Holds this object's monitor as well as the lock taken inside simpleCall.
		this.insideFlow = true;
		simpleCall();
	}

	/**
	 * Simple call.
	 */
	private void simpleCall() {
		try {
			synchronized (this.lock) {
				// Both branches wait the same time; only the interactive branch also clears
				// insideFlow afterwards.
				if (this.interactive && this.insideFlow) {
					this.lock.wait(getConnectionDetail().getTimeOut());
					this.insideFlow = false;
				} else {
					this.lock.wait(getConnectionDetail().getTimeOut());
				}
			}
		} catch (InterruptedException ex) {
			// Restore the interrupted status.
			Thread.currentThread().interrupt();
			LOGGER.error("ERROR_MSG", ex);
		}
	}

	/**
	 * Interrupt comm.
	 *
	 * @return true, if successful
	 */
	@Override
	public boolean interruptComm() {
		try {
			synchronized (this.lock) {
				// Makes a waiting receive or sendRecieve return early with whatever is buffered;
				// the method always reports true.
				this.lock.notifyAll(); // Notify waiting thread.
			}
		} catch (Exception ex) {
			LOGGER.error("ERROR_MSG", ex);
		}

		return true;
	}

	/**
	 * get The Listening Events.
	 *
	 * @return listeningEvent
	 */
	public int getListeningEvents() {
		// Only data-available events reach serialEvent, so its default branch does nothing.
		return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
	}

	/**
	 * Serial event.
	 *
	 * @param serialPortEvent the serial port event
	 */
	public void serialEvent(SerialPortEvent serialPortEvent) {
		synchronized (this.lock) {
			if (serialPort == null) { // Port was closed.
				this.lock.notifyAll(); // Notify waiting thread.
				return;
			}
			//Execute this switch block when serialPortEvent DATA_AVAILABLE
			switch (serialPortEvent.getEventType()) {
				case SerialPort.LISTENING_EVENT_DATA_AVAILABLE:
					// Drains the port until available() reports no bytes.
					while (true) {
						int bytesAvailable;
						try {
							if ((bytesAvailable = this.portIn.available()) <= 0) {
								break;
							}

							// With 2000 bytes buffered and 100 available, 2100 >= 2048, so waiters
							// are woken and the unread bytes stay in the port; a total of exactly
							// 2048 also stops here.
							if ((this.serialDataBytesAvailable + bytesAvailable) >= this.serialData.length) // Will the
																											// serial
																											// data
																											// we just
																											// read be
																											// too large
																											// to fit
																											// into the
																											// serialData
																											// array?
							{
								this.lock.notifyAll(); // Notify waiting thread.
								return;
							}
							int dataIn = this.portIn.read(this.serialData, this.serialDataBytesAvailable, bytesAvailable);
							// The 5 ms pause gives more bytes time to arrive, so a single event
							// can collect a longer reply.
							KernelUtility.delay(5L);
							if (dataIn > 0) {
								this.serialDataBytesAvailable += dataIn;
							}

						} catch (IOException e) {
							// A read failure replaces the buffered bytes with the error array so
							// the waiter receives that instead.
							this.serialDataBytesAvailable = ConnectionConstants.getSerialPortCommunicationsErrorArray().length;
							System.arraycopy(ConnectionConstants.getSerialPortCommunicationsErrorArray(), 0, this.serialData, 0,
									this.serialDataBytesAvailable);
							this.lock.notifyAll(); // Notify waiting thread.
							return;
						}
					}

					// Waiters wake only when ConnectionHelper.isNotify accepts the buffered bytes;
					// otherwise data keeps accumulating across events.
					if (connectionHelper.isNotify(this.serialData, this.serialDataBytesAvailable))
						this.lock.notifyAll(); // Notify waiting thread.
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Gets the date time.
	 *
	 * @return dateTime True if date and time is received from PED
	 */
	private boolean getDateTime() {
		// Fixed request frame; Hex.calculateLrc computes a check byte from it, which is appended
		// before sending.
		byte[] command =
				 {
						0x01, 0x00, 0x04,
						(byte) 0xdd, 0x10, 0x01, 0x00
				};
		
		byte[] updateLrc = { Hex.calculateLrc(command) };
		byte[] updateFinalCommand = Hex.append(command, updateLrc);
		LOGGER.info("CMD_REQ", () -> "Get Date Time", () -> Hex.toString(updateFinalCommand));
		// Uses the non-interactive path, waiting up to the connection's getTimeOut() and then up
		// to 5000 ms more.
		byte[] resByte = sendRecieve(5000L, updateFinalCommand, "noninteractive");
		if (resByte != null && resByte.length > 0) {
			LOGGER.info("CMD_RES", () -> "Get Date Time", () -> Hex.toString(resByte));
			String response = Hex.toString(resByte);
			// Any non-empty reply counts as success; its content is not inspected.
			return !"".equals(response);
		} else {
			return false;
		}
	}

	/**
	 * Gets the comm ports.
	 *
	 * @return the comm ports
	 */
	@Override
	public List<String> getCommPorts() {
		// Lists system port names, skipping null ports and names that are blank after trimming.
		return Arrays.stream(SerialPort.getCommPorts())
				.filter(Objects::nonNull)
				.map(SerialPort::getSystemPortName)
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
	}

}

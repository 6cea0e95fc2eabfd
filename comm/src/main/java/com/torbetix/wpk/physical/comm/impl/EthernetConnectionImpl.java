package com.torbetix.wpk.physical.comm.impl;

import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpk.physical.comm.exception.WpkPhysicalCommException;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * This class establishes the Ethernet Connection between POS and PED
 */
public class EthernetConnectionImpl implements PedConnection {
	protected static final Logger LOGGER = LoggerFactory.getLogger(EthernetConnectionImpl.class);
	/**
	 * Socket Accepts connection on Ethernet Connection
	 */
	Socket socket = null;
	/**
	 * This class implements server sockets. A server socket waits for requests to
	 * come in over the network
	 */
	protected ServerSocket serverSocket = null;
	/**
	 * Value of Device connection details such has connection port number and
	 * connection time out
     */
	protected final DeviceConnectionDetail deviceConnectionDetail;
	/**
	 * The Output Stream class is the abstract super class of all classes
	 * representing an output stream of bytes. This instance is used to write data
	 * to Ethernet Port
	 */
	OutputStream portOut;
	/**
	 * The Input Stream class is the abstract super class of all classes representing
	 * an input stream of bytes. This instance is used to read data from Ethernet
	 * Port
	 */
	InputStream portIn;
	/**
	 * Rx holding buffer for the received data packet
	 */
	protected byte[] serialData = new byte[2048];
	/**
	 * Number of bytes currently held in the Rx buffer
	 */
	protected int serialDataBytesAvailable;
	/**
	 * Implementation of Physical Operation exposed
	 */
	protected ConnectionPortOperationImpl serialPortOperationImpl;
	/**
	 * Instance Of Lock Used for Synchronization between reads writes between
	 * threads.
	 */
	protected Object lock;	
	protected ConnectionHelper connectionHelper;
	
	/**
	 * This constructor is used to initialize the connection details and helpers
	 *
	 * @param deviceConnectionDetail
	 *            the device connection details
	 */
	public EthernetConnectionImpl(DeviceConnectionDetail deviceConnectionDetail) {
		super();
		this.deviceConnectionDetail = deviceConnectionDetail;
		serialPortOperationImpl = new ConnectionPortOperationImpl();
		connectionHelper=new ConnectionHelper();
		/**
		 * Instance Of Lock Used for Synchronization between reads writes between
		 * threads.
		 */
		lock = new Object();
	}

	@Override
	public boolean openConnection() {
		try {
			LOGGER.info("OPEN_CONNECTION");
			/** Creates a socket and binds it to the specified local port */			
			serverSocket = new ServerSocket(Integer.parseInt(deviceConnectionDetail.getPort()));
			serverSocket.setSoTimeout(Integer.parseInt(deviceConnectionDetail.getConnectionTimeOut()));
			/** Listens for a connection to be made to this socket and accepts it */
			socket = serverSocket.accept();
			/** Assign instance variable to enable read */
			portIn = socket.getInputStream();
			/** Assign instance variable to enable write */
			portOut = socket.getOutputStream();
			portOut.flush();
			socket.setSoTimeout(Integer.parseInt(deviceConnectionDetail.getConnectionTimeOut()));
			/** keep the connection alive */
			socket.setKeepAlive(true);
			/** wait 500 ms after the connection is established */
			KernelUtility.delay(500L);
		} /** throws if the timeout expires before connection to PED established */
		catch (SocketTimeoutException ex) {
			closeConnection();
			LOGGER.error("ERROR_MSG", ex);
			return Boolean.FALSE;
		} /** throws if I/O error occurs when waiting for a connection */
		catch (IOException ex) {
			closeConnection();
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : openConnection() ",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorRecoveryAction(), ex);
		}
		return Boolean.TRUE;
	}


	@Override
	public boolean closeConnection() {
		LOGGER.info("CLOSE_CONNECTION");
		try {
			if (portIn != null) {
				portIn.close();
			}
			if (portOut != null) {
				portOut.close();
			}
			if (socket != null) {
				socket.close();
			}
			if (serverSocket != null) {
				serverSocket.close();
			}

		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : closeConnection()",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
		}
		return true;
	}

	@Override
	public DeviceConnectionDetail getConnectionDetail() {
		return deviceConnectionDetail;
	}

	@Override
	public boolean interruptComm() {
		/** Wake up all threads waiting on the lock */
		try {
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception ex) {
			LOGGER.error("ERROR_MSG", ex, () -> "Some error occurred in interruptComm()");
		}
		return true;
	}
	
	@Override
	public List<String> getCommPorts() {
		throw new UnsupportedOperationException("Operation is not permitted");
	}

	@Override
	@Loggable
	public boolean send(byte[] command,long timeout) {
		try {
			/** Writes the command bytes to PED. */
			serialPortOperationImpl.writeExecutor(command, portOut, timeout);
	
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : send()",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
		}	
		return true;
	}

	@Override
	@Loggable
    public byte[] receive(long timeout) {
        try {
            if (null != socket) {
                socket.setSoTimeout((int) timeout);
            }
            int dataIn;
            do {
                dataIn = portIn.read(serialData, serialDataBytesAvailable,  serialData.length - serialDataBytesAvailable);
                /** short pause to let further bytes arrive */
                KernelUtility.delay(10L);
                if (dataIn > 0) {
                    serialDataBytesAvailable += dataIn;
                }
                /** bytes beyond a full buffer stay in the stream for the next call */
            } while (portIn.available() > 0 && serialDataBytesAvailable < serialData.length);
            if (serialDataBytesAvailable == 0) {
                return null;
            }
            byte[] outData = new byte[serialDataBytesAvailable];
            System.arraycopy(serialData, 0, outData, 0, serialDataBytesAvailable);
            serialDataBytesAvailable = 0;
            return outData;
        } /** throws if the timeout expires before data is received from PED */
        catch (SocketTimeoutException ex) {
            LOGGER.error("ERROR_MSG", ex);
            return null;
        } /** throws if I/O error occurs while reading */
        catch (IOException ex) {
            LOGGER.error("ERROR_MSG", ex);
            throw new WpkPhysicalCommException(
                    WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
                    WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
                    "wpk-physical-comm : receive()",
                    WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
        }
    }
	
	@Override
	@Loggable
	public byte[] sendRecieve(long timeout, byte[] command, String cmdType) {
		try {
			serialDataBytesAvailable = 0;
			/** Synchronize access between threads */
			synchronized (lock) {
				/** Drain any pending data from PED, each read over the last */
				int dataIn;
				while (portIn.available() > 0) {
					dataIn = portIn.read(serialData, 0, serialData.length);
					KernelUtility.delay(100L);
					if (dataIn > 0) {
						serialDataBytesAvailable += dataIn;
					}
				}
				/** Re-initialize for next Data */
				serialDataBytesAvailable = 0;
				serialData = new byte[2048];
				/** Writes data to PED */
				send(command,timeout);
				/** Reads the received data from the socket */
				return receive(getConnectionDetail().getTimeOut() + timeout);
			}
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : sendRecieve() ",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
		}
	}
}

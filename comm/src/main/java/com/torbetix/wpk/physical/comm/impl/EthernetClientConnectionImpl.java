package com.torbetix.wpk.physical.comm.impl;

import com.torbetix.wpk.common.KernelUtility;
import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.physical.comm.exception.WpkPhysicalCommException;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;
import com.torbetix.wpt.commons.logging.aspect.annotation.Loggable;

import java.io.IOException;
import java.net.Socket;

/**
 * The Class EthernetClientConnectionImpl.
 */
public class EthernetClientConnectionImpl extends EthernetConnectionImpl {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(EthernetClientConnectionImpl.class);

	/** When the first failed attempt of the current open was made; 0 when none failed. */
	private long firstFailedAttempt;
	

	public EthernetClientConnectionImpl(DeviceConnectionDetail deviceConnectionDetail) {
		super(deviceConnectionDetail);
		
	}
	
	/**
	 * Receive.
	 *
	 * @param timeout
	 *            the timeout
	 * @return the byte[]
	 */
	@Override
	@Loggable
	public byte[] receive(long timeout) {
		
		try {
			if (this.socket != null) {
				// The long is cast to int, so values above Integer.MAX_VALUE wrap. Zero means an
				// unbounded wait.
				this.socket.setSoTimeout((int) timeout);
			}
			do {

				// Appends after bytes already held from an earlier call. An end-of-stream result
				// of -1 is ignored by the check below. Bytes beyond a full buffer stay in the
				// stream for the next call.
				int bytesRead = this.portIn.read(this.serialData, this.serialDataBytesAvailable,
						this.serialData.length - this.serialDataBytesAvailable);

				// The pause lets the rest of a message arrive before available() is checked. Data
				// split across packets is then gathered in one call.
				KernelUtility.delay(100);

				if (bytesRead > 0) {
					this.serialDataBytesAvailable += bytesRead;
				}

			} while ((this.portIn.available() > 0)
					&& this.serialDataBytesAvailable < this.serialData.length);
			if (this.serialDataBytesAvailable == 0) {
				return null;
			}

			byte[] tempBuffer = new byte[this.serialDataBytesAvailable];

			System.arraycopy(this.serialData, 0, tempBuffer, 0, this.serialDataBytesAvailable);
			// Reset so the next receive fills the buffer from index 0 again.
			this.serialDataBytesAvailable = 0;
			return tempBuffer;
		} catch (java.net.SocketTimeoutException ex) {
			// A read timeout is only logged, and null is returned below. Bytes gathered before it
			// stay buffered for the next call.
			LOGGER.error("ERROR_MSG", ex);
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex);
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorMessage(), ex.toString(),
					"wpk-physical-comm : receive()",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_DEVICE_CONNECTION_ISSUE.getErrorRecoveryAction(), ex);
			
		} 
		return null;
	}

	
	
	@Override
	public boolean openConnection() {
		try {
						
			LOGGER.info("OPEN_CONNECTION");
			this.socket=new Socket(this.deviceConnectionDetail.getServerIpAddress(),
					Integer.parseInt(this.deviceConnectionDetail.getPort()));
			this.firstFailedAttempt = 0;
			// The connection timeout is used as the read timeout in milliseconds until receive
			// sets its own.
			this.socket.setSoTimeout(Integer.parseInt(this.deviceConnectionDetail.getConnectionTimeOut()));
			this.portIn = this.socket.getInputStream();
			this.portOut = this.socket.getOutputStream();
			this.portOut.flush();
			this.socket.setKeepAlive(true);
			
		}catch (IOException ioException) {
			// No socket yet: wait briefly and retry the connection
			if (this.socket == null) {
				// A null socket means the Socket constructor failed. The connection is retried
				// every 200 ms until the connection timeout has passed since the first failure.
				long now = System.currentTimeMillis();
				this.firstFailedAttempt = this.firstFailedAttempt == 0 ? now : this.firstFailedAttempt;
				if (now - this.firstFailedAttempt < Long
						.parseLong(this.deviceConnectionDetail.getConnectionTimeOut())) {
					KernelUtility.delay(200);
					return openConnection();
				}
				this.firstFailedAttempt = 0;
			}
			// Once a socket exists, or the retries have run out, the connection is closed before
			// throwing.
			closeConnection();
			throw new WpkPhysicalCommException(
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorCode(),
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorMessage(),
					ioException.toString(), "wpk-physical-comm : openConnection() ",
					WpkExceptionMessages.TAG_WPK_EXCEPTION_UNABLE_TO_CONNECT_DEVICE.getErrorRecoveryAction(),
					ioException);
		} 
		return true;
	}

	
	
}

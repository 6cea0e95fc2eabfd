/*
 * Picks the PedConnection implementation for the connection type stored in a
 * DeviceConnectionDetail and passes that same detail object to its constructor.
 */
package com.torbetix.wpk.physical.comm;

import com.torbetix.wpk.physical.comm.impl.EthernetClientConnectionImpl;
import com.torbetix.wpk.physical.comm.impl.EthernetConnectionImpl;
import com.torbetix.wpk.physical.comm.impl.SerialConnectionImpl;
import com.torbetix.wpk.physical.comm.objects.DeviceConnectionDetail;

public class PedConnectionFactory {

	/**
	 * 
	 * getPedConnection() method is responsibility to call particular
	 * instance class constructor.
	 *
	 */
	public PedConnection getPedConnection(DeviceConnectionDetail deviceConnectionDetail) {

		PedConnectionType  connectionType=deviceConnectionDetail.getPedConnectionType();
		// A null connection type makes this switch throw NullPointerException before any case is
		// checked.
		switch (connectionType) {

		case SERIAL:
			return new SerialConnectionImpl(deviceConnectionDetail);

		case TCPIP:
			return new EthernetConnectionImpl(deviceConnectionDetail);

		case TCPIP_CLIENT:
			return new EthernetClientConnectionImpl(deviceConnectionDetail);

		// Each current PedConnectionType value has a case above, so only a newly added value lands
		// here.
		default:
			throw new UnsupportedOperationException("Operation is not permitted");  
		}

	}
}

/*
 * Connection kinds that PedConnectionFactory maps to the serial, Ethernet and Ethernet client
 * implementations.
 */
package com.torbetix.wpk.physical.comm;

public enum PedConnectionType {
	SERIAL,
	TCPIP,
	TCPIP_CLIENT;
}

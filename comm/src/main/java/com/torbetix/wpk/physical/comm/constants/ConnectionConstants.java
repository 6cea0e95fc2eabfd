package com.torbetix.wpk.physical.comm.constants;

/**
 * The Class ConnectionConstants.
 */
public class ConnectionConstants {

	/**
	 * Private so the class, which holds only constants, is never instantiated.
	 */
	private ConnectionConstants() {
		// Default Constructor.
	}

	/** The Constant OS_NAME, defines name of current operation system. */
	public static final String OS_NAME = "os.name";

	/** The Constant SERIAL_PORT_ID, defines unix port ID. */
	public static final String SERIAL_PORT_ID_ACM = "/dev/ttyACM0:/dev/ttyACM1:/dev/ttyACM2:/dev/ttyACM3:/dev/ttyACM4:/dev/ttyACM5:";
	/**
	 * The lists are colon-separated, the form RXTX reads from the gnu.io.rxtx.SerialPorts property
	 * on Unix-like systems. ACM and USB cover indices 0 to 5; the S list covers 0 to 15.
	 */
	public static final String SERIAL_PORT_ID_USB = "/dev/ttyUSB0:/dev/ttyUSB1:/dev/ttyUSB2:/dev/ttyUSB3:/dev/ttyUSB4:/dev/ttyUSB5:";
	public static final String SERIAL_PORT_ID_SERIAL = "/dev/ttyS0:/dev/ttyS1:/dev/ttyS2:/dev/ttyS3:/dev/ttyS4:/dev/ttyS5:/dev/ttyS6:/dev/ttyS7:/dev/ttyS8:/dev/ttyS9:/dev/ttyS10:/dev/ttyS11:/dev/ttyS12:/dev/ttyS13:/dev/ttyS14:/dev/ttyS15";

	/** The Constant LINUX_NAME_LIN. */
	public static final String LINUX_NAME_LIN = "Lin";

	/** The Constant LINUX_NAME_NUX. */
	public static final String LINUX_NAME_NUX = "nux";

	/** The Constant LINUX_NAME_NIX. */
	public static final String LINUX_NAME_NIX = "nix";

	/** The Constant LINUX_NAME_AIX. */
	public static final String LINUX_NAME_AIX = "aix";

	/** The Constant SERIAL_PORT_PROP. */
	public static final String SERIAL_PORT_PROP = "gnu.io.rxtx.SerialPorts";

	/** The Constant COMM_DRIVER_NAME_LIN. */
	public static final String COMM_DRIVER_NAME_LIN = "gnu.io.RXTXCommDriver";

	/** The Constant OS_NAME_REGULAR_EXPRESSION. */
	public static final String OS_NAME_REGULAR_EXPRESSION = "gnu.io.RXTXCommDriver";

	/** The Constant UNUSED_PORT_NAME. */
	public static final String UNUSED_PORT_NAME = "LPT1";

	/** The Constant UNUSED_PORT_NAME_WINDOWS. */
	public static final String UNUSED_PORT_NAME_WINDOWS = "LPT1";

	/** The Constant WRITE_EXECUTOR_TIMEOUT. */
	public static final int WRITE_EXECUTOR_TIMEOUT = 2;

	/** The Constant SERIAL_PORT. */
	public static final String SERIAL_PORT = "/dev/ttyS";

	public static final String ACM_PORT = "/dev/ttyACM";

	/**
	 * Unlike ACM_PORT and SERIAL_PORT, this has no /dev/ prefix, so it matches a bare device name
	 * as well as a full path.
	 */
	public static final String USB_PORT = "ttyUSB";

	public static final String INVALID_PORT = "/dev/lp";

	public static final String ACM_PATH = "ttyACM";
	/**
	 * 
	 * The Constant COMMON_PROPERTIES_DIR,defines path of the common properties
	 * file.
	 */
	public static final String COMMON_PROPERTIES_DIR = "/properties";
	public static final String COMMON_PROPERTIES_FILE = "/terminal.properties";
	/**
	 * Resolves to C:/YESEFT/properties/terminal.properties.
	 */
	public static final String COMMON_PROP_FILE_PATH = "C:/YESEFT" + ConnectionConstants.COMMON_PROPERTIES_DIR
			+ ConnectionConstants.COMMON_PROPERTIES_FILE;
	/**************************************************************** ERROR ARRAY **********************************************************************/
	private static final byte[] SERIAL_PORT_COMMUNICATIONS_ERROR = { (byte) 0x8E, (byte) 0x82 };

	/**
	 * Gets the serial port communications error array.
	 *
	 * @return serialPortCommunicationsErrorArray that represents error occurred
	 *         in serial port communication
	 */
	public static byte[] getSerialPortCommunicationsErrorArray() {
		// This returns the shared array itself. A caller that writes into it changes the value for
		// every later caller.
		return ConnectionConstants.SERIAL_PORT_COMMUNICATIONS_ERROR;
	}
	/********************************************** ERROR ARRAY ENDS ******************************************************************************/
}

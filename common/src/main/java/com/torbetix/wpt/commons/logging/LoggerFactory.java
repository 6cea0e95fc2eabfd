/*
 * Makes a new Logger on each call, named by the class's simple name.
 */
package com.torbetix.wpt.commons.logging;

public final class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> type) {
		return new Logger(type.getSimpleName());
	}
}

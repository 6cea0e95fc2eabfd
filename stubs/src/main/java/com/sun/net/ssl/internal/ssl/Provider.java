package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the JDK 8 legacy JSSE provider class, which Java 17 no longer has. It is a plain
 * security provider with no services: registering it changes nothing, as the JDK's own TLS
 * provider is already installed.
 */
public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE-stand-in", "1.0", "Stand-in for com.sun.net.ssl.internal.ssl.Provider");
	}
}

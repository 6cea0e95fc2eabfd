package com.torbetix.wpk.common;

public final class KernelUtility {

	private KernelUtility() {
	}

	/** Sleeps for the given milliseconds; an interrupt ends the pause early and is kept. */
	public static void delay(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

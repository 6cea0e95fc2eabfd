package com.torbetix.wpk.common.wpkenum;

/** The fallback a card read went through. */
public enum TransactionProcessedStatus {
	CHIP_TO_SWIPE_FALLBACK,
	SWIPE_TO_KEYED_FALLBACK;
}

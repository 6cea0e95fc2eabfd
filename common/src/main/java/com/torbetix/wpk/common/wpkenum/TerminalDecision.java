package com.torbetix.wpk.common.wpkenum;

/** The terminal's decision after the first GenAC; NOT_APPLICABLE for swipe, keyed and contactless magstripe reads. */
public enum TerminalDecision {
	GO_ONLINE,
	GO_OFFLINE,
	GO_DECLINE,
	NOT_APPLICABLE;
}

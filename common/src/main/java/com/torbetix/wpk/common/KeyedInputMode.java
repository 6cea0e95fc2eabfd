package com.torbetix.wpk.common;

/** How typed input is taken on the PED: NUMERIC uses the numeric entry command, any other mode the alphanumeric one. */
public enum KeyedInputMode {
	NUMERIC,
	ALPHANUMERIC;
}

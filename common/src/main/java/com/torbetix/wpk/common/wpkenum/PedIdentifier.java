package com.torbetix.wpk.common.wpkenum;

/** The PED models the kernel knows. */
public enum PedIdentifier {
	VERIFONE_VX820,
	VERIFONE_V240M,
	VERIFONE_P400;
}

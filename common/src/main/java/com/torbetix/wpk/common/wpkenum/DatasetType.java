package com.torbetix.wpk.common.wpkenum;

/** The kinds of dataset the kernel asks its user for. */
public enum DatasetType {
	ISSUER;
}

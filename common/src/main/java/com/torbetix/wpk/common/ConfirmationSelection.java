package com.torbetix.wpk.common;

/** The cardholder's answer to a yes/no prompt on the PED: YES is the green key, NO the red one. */
public enum ConfirmationSelection {
	YES,
	NO;
}

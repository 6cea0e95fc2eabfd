package com.torbetix.wpk.common.objects;

/** The value of one kernel configuration tag. */
public class KernelTlv {

	private byte[] value;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}

package com.torbetix.wpk.common.objects;

/** A certification authority public key, stored under RID + index. */
public class CapKey {

	/** Modulus length in bytes. */
	private int modulusLength;
	private byte[] modulus;
	/** Public exponent, e.g. 3. */
	private int exponent;
	private byte[] checksum;

	public int getModulusLength() {
		return modulusLength;
	}

	public void setModulusLength(int modulusLength) {
		this.modulusLength = modulusLength;
	}

	public byte[] getModulus() {
		return modulus;
	}

	public void setModulus(byte[] modulus) {
		this.modulus = modulus;
	}

	public int getExponent() {
		return exponent;
	}

	public void setExponent(int exponent) {
		this.exponent = exponent;
	}

	public byte[] getChecksum() {
		return checksum;
	}

	public void setChecksum(byte[] checksum) {
		this.checksum = checksum;
	}
}

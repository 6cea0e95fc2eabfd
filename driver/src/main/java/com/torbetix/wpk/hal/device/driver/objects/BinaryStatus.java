package com.torbetix.wpk.hal.device.driver.objects;

/** Whether a file exists on the PED, and its size in bytes. */
public class BinaryStatus {

	private boolean filepresent;
	private int filesize;

	public boolean isFilepresent() {
		return filepresent;
	}

	public void setFilepresent(boolean filepresent) {
		this.filepresent = filepresent;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
}

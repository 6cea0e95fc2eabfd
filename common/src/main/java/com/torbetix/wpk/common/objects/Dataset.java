package com.torbetix.wpk.common.objects;

/** Data the kernel's user looks up for a card number. */
public class Dataset {

	private IssuerDataset issuerDataset;

	public IssuerDataset getIssuerDataset() {
		return issuerDataset;
	}

	public void setIssuerDataset(IssuerDataset issuerDataset) {
		this.issuerDataset = issuerDataset;
	}
}

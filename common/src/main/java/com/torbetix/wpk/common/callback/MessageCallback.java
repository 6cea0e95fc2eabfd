package com.torbetix.wpk.common.callback;

import com.torbetix.wpk.common.objects.Dataset;
import com.torbetix.wpk.common.objects.DccRequestParameter;
import com.torbetix.wpk.common.objects.DccResponse;
import com.torbetix.wpk.common.wpkenum.DatasetType;
import com.torbetix.wpk.common.wpkenum.WpkNotification;

/** Implemented by the kernel's user: receives notifications and answers data look-ups during a transaction. */
public interface MessageCallback {

	void sendNotification(WpkNotification notification);

	/** The dataset of the given type for the card number, or null when there is none. */
	Dataset getDataset(String pan, DatasetType datasetType);

	/** The DCC offer for the request, or null when no offer is made. */
	DccResponse getDccOffer(DccRequestParameter dccRequestParameter);
}

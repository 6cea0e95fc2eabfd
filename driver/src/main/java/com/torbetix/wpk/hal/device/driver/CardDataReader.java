package com.torbetix.wpk.hal.device.driver;

import com.torbetix.wpk.common.callback.MessageCallback;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverParam;
import com.torbetix.wpk.hal.device.driver.objects.TransactionStartDriverResult;

/**
 * Reads a card in steps a PED implementation supplies. The contactless read comes first (it also
 * checks the card slot); each later step runs only when the result so far asks for it, and each may
 * set the flag of a step after it: a contact-only read, a contactless fall-forward, a contact
 * fallback, and last the chip read.
 */
public abstract class CardDataReader {

	public TransactionStartDriverResult readCardData(TransactionStartDriverParam cardDataReaderParam,
			MessageCallback messageCallback) {
		TransactionStartDriverResult result = new TransactionStartDriverResult();
		if (!cardDataReaderParam.isPemContactOnly()) {
			result = startCtlsRead(cardDataReaderParam, result, messageCallback);
			// No contactless outcome at all: nothing further to act on.
			if (result == null) {
				return null;
			}
		}
		// Set by the caller, or by startCtlsRead when the amount reaches the contactless limit.
		if (cardDataReaderParam.isPemContactOnly()) {
			result = startContactRead(cardDataReaderParam, result, messageCallback);
		}
		if (result.isCtlsFallforward()) {
			result = handleCtlsFallForward(cardDataReaderParam, result, messageCallback);
		}
		if (result.isFallback()) {
			result = handleFallback(cardDataReaderParam, result, messageCallback);
		}
		if (result.isChipReadRequired()) {
			result = performChipRead(cardDataReaderParam, result, messageCallback);
		}
		return result;
	}

	/** Checks the card slot, then reads a contactless card unless the read must be contact only. */
	protected abstract TransactionStartDriverResult startCtlsRead(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback);

	/** Waits for a card to be inserted or swiped when the read is contact only. */
	protected abstract TransactionStartDriverResult startContactRead(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback);

	/** Acts on a contactless error that sends the cardholder to another reader or to tap again. */
	protected abstract TransactionStartDriverResult handleCtlsFallForward(
			TransactionStartDriverParam cardDataReaderParam, TransactionStartDriverResult cardDataReaderResult,
			MessageCallback messageCallback);

	/** Acts on a contact card event: wrong insert or swipe, a swipe of a chip card, a chip inserted. */
	protected abstract TransactionStartDriverResult handleFallback(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback);

	/** Reads the inserted chip card. */
	protected abstract TransactionStartDriverResult performChipRead(TransactionStartDriverParam cardDataReaderParam,
			TransactionStartDriverResult cardDataReaderResult, MessageCallback messageCallback);
}

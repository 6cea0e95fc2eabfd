package yes.yeseft.server.dccvat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Hashtable;

import jpos.YESEFT;

/**
 * The DCC offer's amount: the sale's amount at the rate of the terminal data (EXCHANGE_RATE), in the
 * DCC currency (dccCurrencyName), rounded to its minor unit. It goes into the terminal data as
 * dccAmount (minor units).
 */
public class DCCAmountCalculator {

	private final BigDecimal offeredAmount;
	private final double reqAmount;

	public DCCAmountCalculator(YESEFT yeseft) {
		Hashtable<String, Object> data = yeseft.terminal.terminalData;
		Currency saleCurrency = Currency.getInstance(yeseft.getCurrencyAbbr());
		Currency dccCurrency = Currency.getInstance((String) data.get("dccCurrencyName"));
		BigDecimal requested = BigDecimal.valueOf(yeseft.getAmount(), saleCurrency.getDefaultFractionDigits());
		offeredAmount = requested.multiply(BigDecimal.valueOf((Double) data.get("EXCHANGE_RATE")))
				.setScale(dccCurrency.getDefaultFractionDigits(), RoundingMode.HALF_UP);
		reqAmount = requested.doubleValue();
		data.put("dccAmount", Long.valueOf(offeredAmount.unscaledValue().longValue()));
	}

	/** The amount in the DCC currency. */
	public BigDecimal getOfferedAmount() {
		return offeredAmount;
	}

	/** The sale's amount in its currency. */
	public double getReqAmount() {
		return reqAmount;
	}
}

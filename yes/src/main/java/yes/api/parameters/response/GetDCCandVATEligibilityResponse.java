package yes.api.parameters.response;

import yes.api.parameters.APIResponseParameter;

/**
 * The DCC/VAT server's answer on a card: whether DCC may be offered (with the card's currency and the
 * rate from the sale's currency) and whether the sale qualifies for a VAT refund (with its voucher).
 */
public class GetDCCandVATEligibilityResponse extends APIResponseParameter {

	private static final long serialVersionUID = 1L;

	private boolean dccEligible;
	private boolean vatEligible;
	private String currencyName;
	private int currencyCode;
	private double exchangeRate;
	private int dccSerial;
	private int vatSerial;
	private String voucher;

	public boolean isDccEligible() {
		return dccEligible;
	}

	public void setDccEligible(boolean dccEligible) {
		this.dccEligible = dccEligible;
	}

	public boolean isVatEligible() {
		return vatEligible;
	}

	public void setVatEligible(boolean vatEligible) {
		this.vatEligible = vatEligible;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public int getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(int currencyCode) {
		this.currencyCode = currencyCode;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getDccSerial() {
		return dccSerial;
	}

	public void setDccSerial(int dccSerial) {
		this.dccSerial = dccSerial;
	}

	public int getVatSerial() {
		return vatSerial;
	}

	public void setVatSerial(int vatSerial) {
		this.vatSerial = vatSerial;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
}

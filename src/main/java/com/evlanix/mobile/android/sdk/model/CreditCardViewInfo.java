/*
 * Holds the card details a view shows: number, brand, holder name and whether the CVV is asked
 * for.
 */
package com.evlanix.mobile.android.sdk.model;

public class CreditCardViewInfo {

	private String pan;
	private CreditCardType type;
	private String holderName;
	private boolean asksForCVV;

	/**
	 * A card built this way has no number, brand or holder yet, but it asks for the CVV by
	 * default.
	 */
	public CreditCardViewInfo(){
		this.asksForCVV = true;
	}

	public CreditCardViewInfo(String c, CreditCardType t, String h, boolean cardCVV){
		this.pan = c;
		this.type = t;
		this.holderName = h;
		this.asksForCVV = cardCVV;
	}

	public String getPan() {
		return pan;
	}

	@Override
	public String toString() {
		return "CreditCardViewInfo [pan=" + pan + ", type=" + type
				+ ", asksForCVV=" + asksForCVV + "]";
	}

	public CreditCardType getType() {
		return type;
	}

	public String getHolderName() {
		return holderName;
	}

	public boolean isAsksForCVV() {
		return asksForCVV;
	}

}

/*
 * Card brands known to the model, with a case-insensitive lookup by name.
 */
package com.evlanix.mobile.android.sdk.model;

public enum CreditCardType {
	UNKNOWN, VISA, DINERS, AMEX, MASTERCARD, DISCOVER;

	/**
	 * Null or unmatched input gives null rather than UNKNOWN; "visa" or "Visa" gives VISA.
	 */
	public static CreditCardType fromString(String s) {
		CreditCardType creditCardType = null;
		CreditCardType[] values = CreditCardType.values();

		if (s != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].name().equalsIgnoreCase(s)) {
					creditCardType = values[i];
					break;
				}
			}
		}

		return creditCardType;
	}
}

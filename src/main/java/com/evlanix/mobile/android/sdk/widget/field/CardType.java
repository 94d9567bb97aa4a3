package com.evlanix.mobile.android.sdk.widget.field;

import com.evlanix.mobile.android.sdk.R;

/**
 * Card brands told apart by the first four digits (typeRegex); fullRegex checks the whole number.
 * codeName is the brand's name in the payments API.
 */
public enum CardType {
    VISA("^4[0-9]{3}$", "^4[0-9]{12}(?:[0-9]{3})?$", R.drawable.visa, "VISA"),
    MASTERCARD("^(?:5[1-5][0-9]{2}|2[2-7][0-9]{2})$", "^(?:5[1-5][0-9]{14}|2[2-7][0-9]{14})$", R.drawable.master_card, "MASTERCARD"),
    DISCOVER("^6(?:011|5[0-9]{2})$", "^6(?:011|5[0-9]{2})[0-9]{12}$", R.drawable.discover, "DISCOVER"),
    AMERICAN_EXPRESS("^3[47][0-9]{2}$", "^3[47][0-9]{13}$", R.drawable.amex, "AMEX"),
    DINERS_CLUB("^3(?:0[0-5]|[68][0-9])[0-9]$", "^3(?:0[0-5]|[68][0-9])[0-9]{11}$", R.drawable.dinersclub, "DINERS"),
    INVALID(null, null, R.drawable.unknown_cc, null);

    public final String typeRegex;
    public final String fullRegex;
    public final int imageResource;
    public final String codeName;

    CardType(String typeRegex, String fullRegex, int imageResource, String codeName) {
        this.typeRegex = typeRegex;
        this.fullRegex = fullRegex;
        this.imageResource = imageResource;
        this.codeName = codeName;
    }

    /**
     * The type whose API name matches, ignoring case; INVALID for null or an unknown name.
     */
    public static CardType fromApiName(String apiName) {
        for (CardType type : values()) {
            if (type.codeName != null && type.codeName.equalsIgnoreCase(apiName)) {
                return type;
            }
        }
        return INVALID;
    }
}

package com.evlanix.mobile.android.sdk.widget.field;

import android.support.v7.widget.AppCompatEditText;

/**
 * Interface for listening to completion events on the card fields.
 */
public interface FieldListener {

    void onCardNumberValid();

    void onCardTypeChanged(CardType cardType);

    void onExpiryValid();

    void onSecurityCodeValid();

    /**
     * Called with the field whose current content fails its check.
     */
    void onFieldInvalid(AppCompatEditText field);

    /**
     * Called when the field becomes empty, or when delete is pressed on an empty field.
     */
    void onFieldEmptied(CommerceCardFieldBase field);
}

/*
 * Accepts a security code whose required length comes from the card type passed to setType: four
 * digits for American Express, three otherwise. Until a type is set every edit is erased.
 * textChanged, called by the base class before afterTextChanged, marks the field valid only at
 * exactly that length, and afterTextChanged then tells the listener.
 */
package com.evlanix.mobile.android.sdk.widget.field;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * A {@link CommerceCardFieldBase} which only accepts and displays a card security code.
 */

public class SecurityCodeField extends CommerceCardFieldBase {

    private CardType cardType;
    private int maxLength;

    public SecurityCodeField(Context context) {
        super(context);
    }

    public SecurityCodeField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityCodeField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no type there is no length to check against, so input is wiped.
        if (cardType == null) {
            removeTextChangedListener(this);
            setText("");
            addTextChangedListener(this);
        }
        if (isValid() && listener != null) {
            listener.onSecurityCodeValid();
        }
    }

    @Override
    public void textChanged(CharSequence s, int arg1, int arg2, int arg3) {
        if (cardType != null) {
            // Example for a Visa, length 3: "12" is invalid and shown in error colours, "123" is
            // valid.
            if (s.toString().length() == maxLength) {
                setValid(true);
                setNormalState();
            } else {
                setErrorState();
                setValid(false);
            }
        }
    }

    /**
     * @return null, unless a card type has been set.
     */
    public CardType getType() {
        return cardType;
    }

    /**
     * Set the card type for this card so we know how much to expect.
     */
    public void setType(CardType cardType) {
        // Null is ignored and keeps the previous type; a new type clears the old code because its
        // required length may differ.
        if (cardType != null) {
            setText("");
            this.cardType = cardType;
            this.maxLength = CardUtils.getCvvLength(cardType);
            setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(maxLength)
            });
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The text is cleared before saving, so the restored field comes back empty.
        setText("");
        return super.onSaveInstanceState();
    }
}

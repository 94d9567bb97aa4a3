package com.evlanix.mobile.android.sdk.widget.field;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * A {@link CommerceCardFieldBase} which only accepts and displays a number formatted for
 * credit cards.
 */

public class CardNumberField extends CommerceCardFieldBase {

    private CardType cardType;


    public CardNumberField(Context context) {
        super(context);
    }

    public CardNumberField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardNumberField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String enteredNumber = s.toString();
        // Type detection needs at least four characters; shorter text goes to the else branch,
        // which forgets the type.
        if (enteredNumber.length() >= 4) {
            CardType detectedType = CardUtils.detectCardType(enteredNumber);
            if (detectedType.equals(CardType.INVALID)) {
                // We received a number we can't identify: stop.
                if (cardType != null) {
                    cardType = null;
                    listener.onCardTypeChanged(CardType.INVALID);
                }
                listener.onFieldInvalid(this);
                setValid(false);
                setErrorState();
            } else {
                // Fires on the first detection too, since cardType starts null, and afterwards
                // only when the type actually changes.
                if (cardType != detectedType) {
                    // If the card type changed, notify our listener.
                    listener.onCardTypeChanged(detectedType);
                }

                // Reformat the number on the fly.
                cardType = detectedType;
                String formatted = CardUtils.formatNumber(enteredNumber, detectedType);
                if (!enteredNumber.equalsIgnoreCase(formatted)) {
                    // Detaching this watcher stops setText from re-entering afterTextChanged with
                    // the reformatted text; the caret then goes to the end.
                    removeTextChangedListener(this);
                    setText(formatted);
                    setSelection(formatted.length());
                    addTextChangedListener(this);
                }

                if (formatted.length() >= CardUtils.getMaxLength(detectedType)) {
                    if (CardUtils.isValidNumber(formatted)) {
                        listener.onCardNumberValid();
                        setValid(true);
                        setNormalState();
                    } else {
                        listener.onFieldInvalid(this);
                        setValid(false);
                        setErrorState();
                    }
                } else {
                    if (CardUtils.isValidNumber(formatted)) {
                        listener.onCardNumberValid();
                        setValid(true);
                        setNormalState();
                    } else {
                        // Still typing: not complete yet, but not shown as an error.
                        setValid(false);
                        setNormalState();
                    }
                }

            }
        } else {
            // If they erased back into a number we can't recognize,
            // then we don't know what the card type is
            if (cardType != null) {
                // Resetting to null means INVALID is reported once per erase, not on every later
                // keystroke below four characters.
                cardType = null;
                setValid(false);
                listener.onCardTypeChanged(CardType.INVALID);
            }
        }
    }

    /**
     * Returns the {@link CardType} of the currently-entered card number, if any.
     *
     * @return the {@link CardType}, or {@code null} if no card has been entered.
     */
    public CardType getType() {
        return cardType;
    }

    /**
     * Returns the entire card number as a string of digits.
     *
     * @return a {@link String} of digits with no whitespace
     */
    public String getNumber() {
        // Formatting inserts spaces, so they are removed here: "4111 1111 1111 1111" gives
        // "4111111111111111".
        return CardUtils.stripSpaces(getText().toString());
    }

}

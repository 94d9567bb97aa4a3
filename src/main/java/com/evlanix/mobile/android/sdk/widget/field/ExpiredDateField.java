/*
 * Keeps an MM/yy expiry entry formatted and validated as it changes. beforeTextChanged records the
 * old text, and afterTextChanged runs CardUtils.formatExpiry only when the text grew, so deletions
 * are never reformatted. The field counts as valid, and the listener is told, exactly when the
 * text is five characters long; every other length is reported invalid and shown in error colours.
 * getStringDate turns the entered text into a four-digit year and a month.
 */
package com.evlanix.mobile.android.sdk.widget.field;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A {@link CommerceCardFieldBase} which only accepts and displays an expiry date
 * formatted as MM/yy.
 */


public class ExpiredDateField extends CommerceCardFieldBase {

    private String previousText;

    public ExpiredDateField(Context context) {
        super(context);
    }

    public ExpiredDateField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpiredDateField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String enteredText = s.toString();

        // Forward typing only, e.g. "1" to "12" becomes "12/"; removing the watcher keeps setText
        // from re-entering this method.
        if (enteredText.length() > previousText.length()) {
            // The user is typing forward
            removeTextChangedListener(this);
            enteredText = CardUtils.formatExpiry(s.toString());
            setText(enteredText);
            setSelection(enteredText.length());
            addTextChangedListener(this);
        }

        // Only the length is checked here; on the forward path formatExpiry has already emptied
        // text that fails parsing and cut expired dates to four characters.
        if (enteredText.length() == 5) {
            if (listener != null) {
                listener.onExpiryValid();
            }
            setValid(true);
            setNormalState();
        } else {
            if (listener != null) {
                listener.onFieldInvalid(this);
            }
            setValid(false);
            setErrorState();
        }
    }

    public String getStringDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy", Locale.US);
        dateFormat.setLenient(false);
        String expDate;
        // Strict MM/yy parsing; if it fails, the raw text is returned unchanged.
        try {
            expDate = formatDate(dateFormat.parse(getText().toString()));
        } catch (ParseException pe) {
            expDate = getText().toString();
        }
        return expDate;
    }

    private String formatDate(Date in) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(in);
        // Calendar months start at 0, hence the +1: March, index 2, becomes "03" after the year
        // and a slash.
        String month = (padTwoDigits(cal.get(Calendar.MONTH) + 1));
        return cal.get(Calendar.YEAR) + "/" + month;
    }

    private String padTwoDigits(int number) {
        // Example: 3 becomes "03", 11 stays "11".
        if (number > 9) {
            return String.valueOf(number);
        } else {
            return String.valueOf("0" + number);
        }
    }
}

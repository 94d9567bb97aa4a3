package com.evlanix.mobile.android.sdk.widget.field;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link CommerceCardFieldBase} for free personal data, which applies no format checks.
 */
public class PersonalField extends CommerceCardFieldBase {

    public PersonalField(Context context) {
        super(context);
        // Always flagged valid, and isValid also needs text, so any non-empty entry is valid.
        markValid();
    }

    public PersonalField(Context context, AttributeSet attrs) {
        super(context, attrs);
        markValid();
    }

    public PersonalField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        markValid();
    }

    /**
     * Marks the field valid; it only needs to be non-empty.
     */
    private void markValid() {
        setValid(true);
    }

}

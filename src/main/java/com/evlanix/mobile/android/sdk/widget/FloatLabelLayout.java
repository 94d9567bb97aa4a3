package com.evlanix.mobile.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical container that holds a field's label above the field.
 */
public class FloatLabelLayout extends LinearLayout {

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

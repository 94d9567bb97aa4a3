/*
 * A LinearLayout whose spacing comes from the protected dividerHeight and dividerWidth fields. A
 * subclass sets those fields, and the next measure pass turns them into a transparent divider. The
 * divider is rebuilt only when a size differs from the one last applied.
 */
package com.evlanix.mobile.android.sdk.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that leaves dividerHeight (vertical) or dividerWidth (horizontal) pixels of
 * empty space between its children.
 */
public class OrientedLayout extends LinearLayout {

    protected int dividerHeight;
    protected int dividerWidth;
    /**
     * Starts at -1 so the first measure always applies the sizes, even when both are 0.
     */
    private int appliedHeight = -1;
    private int appliedWidth = -1;

    public OrientedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dividerHeight != appliedHeight || dividerWidth != appliedWidth) {
            GradientDrawable spacer = new GradientDrawable();
            // Colour 0 is fully transparent, so the divider shows only as empty space of the set
            // size.
            spacer.setColor(0);
            spacer.setSize(dividerWidth, dividerHeight);
            setDividerDrawable(spacer);
            // When neither size is positive, dividers are turned off altogether.
            setShowDividers(dividerHeight > 0 || dividerWidth > 0 ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
            appliedHeight = dividerHeight;
            appliedWidth = dividerWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

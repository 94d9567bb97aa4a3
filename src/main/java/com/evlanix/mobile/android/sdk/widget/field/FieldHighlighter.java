/*
 * Paints an error colour over a field's background with a SRC_ATOP filter, optionally starting the
 * shake animation first. clearError removes the filter again.
 */
package com.evlanix.mobile.android.sdk.widget.field;

import android.graphics.PorterDuff;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.evlanix.mobile.android.sdk.R;

/**
 * Shows and clears an error color filter on a field, optionally shaking it.
 */
public class FieldHighlighter {

    private int filterColor;
    private EditText view;

    public FieldHighlighter(EditText view) {
        this.view = view;
    }

    public void setFilterColor(int color) {
        filterColor = color;
    }

    public void showError() {
        showError(true);
    }

    public void showError(boolean animate) {
        if (animate) {
            // Only the no-argument showError animates; setErrorState in the base field passes
            // false.
            Animation errorAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
            view.startAnimation(errorAnimation);
        }
        view.getBackground().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void clearError() {
        // Clears any filter on the background, including a focus tint set there by the base field.
        view.getBackground().clearColorFilter();
    }

}

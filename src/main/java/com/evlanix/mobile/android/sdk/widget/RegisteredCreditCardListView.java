/*
 * A LinearListView whose children are RegisteredCreditCardItem views, with each index-based method
 * forwarding to the child at that index. Before a click reaches the base handling, the validators
 * of all other active items are hidden.
 */
package com.evlanix.mobile.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.mobile.android.sdk.widget.field.SecurityCodeField;

public class RegisteredCreditCardListView extends LinearListView {

    public RegisteredCreditCardListView(Context context) {
        super(context);
    }

    public RegisteredCreditCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean handleItemClick(View view, int position, long id) {
        // The adapter position is compared with the child index. These match because the base
        // class adds one child per adapter item, in order.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) continue;

            RegisteredCreditCardItem item = getItemAt(i);
            if (item.isActive()) {
                item.hideValidator();
            }
        }

        return super.handleItemClick(view, position, id);
    }

    public void showValidator(int index) {
        getItemAt(index).showValidator();
    }

    public SecurityCodeField getSecurityCodeFieldAt(int index) {
        return getItemAt(index).getSecurityCodeField();
    }

    public boolean isActive(int index) {
        return getItemAt(index).isActive();
    }

    public void clearSecurityCode(final int index) {
        final RegisteredCreditCardItem item = getItemAt(index);
        if (item != null) {
            item.clearSecurityCode();
        }
    }

    /**
     * Every child must be a RegisteredCreditCardItem. getChildAt returns null for an index outside
     * the children, which clearSecurityCode checks for.
     */
    private RegisteredCreditCardItem getItemAt(int index) {
        return (RegisteredCreditCardItem) getChildAt(index);
    }
}

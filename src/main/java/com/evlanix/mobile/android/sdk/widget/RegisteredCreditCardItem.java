/*
 * A card row that shows or hides a validator view holding a security-code field, with both views
 * found by ids read from layout attributes or, failing that, from fixed resource names.
 * showValidator marks the item active, reveals the validator, binds the field on first use and
 * sets an error if its content is not valid; hideValidator hides the view and clears the active
 * flag. When the bound field reports a valid code, the listener hides the keyboard (unless a
 * delegate says the payer info cannot be left) and then asks the delegate to focus the payer info.
 */
package com.evlanix.mobile.android.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.creditcard.PaymentFragment;
import com.evlanix.mobile.android.sdk.util.KeyboardUtils;
import com.evlanix.mobile.android.sdk.widget.field.CardType;
import com.evlanix.mobile.android.sdk.widget.field.CommerceCardFieldBase;
import com.evlanix.mobile.android.sdk.widget.field.FieldListener;
import com.evlanix.mobile.android.sdk.widget.field.SecurityCodeField;

public class RegisteredCreditCardItem extends BaseCardItem {

    private boolean validatorShown = false;
    private SecurityCodeField securityCodeField;
    private int validatorViewId = 0;
    private int securityCodeFieldId = 0;
    private PaymentFragment.PaymentChildListener completeDelegate;

    /**
     * Only onSecurityCodeValid acts; the other callbacks do nothing. The listener is attached in
     * bindSecurityCodeField, so it receives nothing before showValidator first runs.
     */
    private final FieldListener fieldListener = new FieldListener() {

        @Override
        public void onCardNumberValid() {}

        @Override
        public void onCardTypeChanged(CardType type) {}

        @Override
        public void onExpiryValid() {}

        @Override
        public void onSecurityCodeValid() {
            // With no delegate the keyboard is always hidden; with one, only when
            // canLeavePayerInfo returns true. focusPayerInfo is called either way.
            if (completeDelegate == null || completeDelegate.canLeavePayerInfo()) {
                KeyboardUtils.hideKeyboard(RegisteredCreditCardItem.this);
            }

            if (completeDelegate != null) {
                completeDelegate.focusPayerInfo();
            }
        }

        @Override
        public void onFieldInvalid(AppCompatEditText editText) {}

        @Override
        public void onFieldEmptied(CommerceCardFieldBase field) {}
    };

    public RegisteredCreditCardItem(final Context context, final AttributeSet attrSet) {
        super(context, attrSet);
        readAttributes(attrSet);
    }

    private void readAttributes(final AttributeSet attrSet) {
        if (attrSet != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrSet, R.styleable.RegisteredCreditCardItem);
            validatorViewId = a.getResourceId(R.styleable.RegisteredCreditCardItem_validatorView, 0);
            securityCodeFieldId = a.getResourceId(R.styleable.RegisteredCreditCardItem_securityCodeField, 0);
            a.recycle();
        }

        // If either attribute is missing, both ids are replaced by name lookups, even one given by
        // attribute. For example, securityCodeField set but validatorView missing gives two
        // lookups; if either returns 0, the RuntimeException stops inflation.
        if (securityCodeFieldId == 0 || validatorViewId == 0) {
            securityCodeFieldId = getContext().getResources().getIdentifier("registeredcreditcardview_securitycodefield", "id", getContext().getPackageName());
            validatorViewId = getContext().getResources().getIdentifier("registeredcreditcardview_validatorview", "id", getContext().getPackageName());

            if (securityCodeFieldId == 0 || validatorViewId == 0) {
                throw new RuntimeException(String.format("You forgot the attributes securityCodeField or validatorView. You can add this attributes or use '%s' and '%s' identifiers",
                        "registeredcreditcardview_securitycodefield", "registeredcreditcardview_validatorview"));
            }
        }
    }

    /**
     * The field stays bound after hideValidator, but an item reports active only while its
     * validator is shown.
     */
    public boolean isActive() {
        return validatorShown;
    }

    public void hideValidator() {
        validatorShown = false;
        findViewById(validatorViewId).setVisibility(View.GONE);
    }

    public void showValidator() {
        validatorShown = true;
        findViewById(validatorViewId).setVisibility(View.VISIBLE);

        // The field is bound once and stays bound, with its listener, after hideValidator.
        if (securityCodeField == null) {
            bindSecurityCodeField();
        }

        // The error is only set here; hideValidator does not clear it.
        if (!securityCodeField.isValid()) {
            securityCodeField.setError(getResources().getString(R.string.invalid_field));
        }
    }

    public SecurityCodeField getSecurityCodeField() {
        return securityCodeField;
    }

    public void clearSecurityCode() {
        // Before the first showValidator the field is unbound, so it is looked up directly and no
        // listener is attached.
        if (securityCodeField != null) {
            securityCodeField.setText("");
        } else {
            ((SecurityCodeField)findViewById(securityCodeFieldId)).setText("");
        }
    }

    public void setCompleteListener(PaymentFragment.PaymentChildListener onCreditCardCompleteDelegate) {
        this.completeDelegate = onCreditCardCompleteDelegate;
    }

    /**
     * findViewById must return a SecurityCodeField. A missing view fails with a
     * NullPointerException on setFieldListener, and a view of another type with a
     * ClassCastException.
     */
    private void bindSecurityCodeField() {
        securityCodeField = (SecurityCodeField) findViewById(securityCodeFieldId);
        securityCodeField.setFieldListener(fieldListener);
    }
}

/*
 * Credit card entry form with card number, expiry, security code and an optional installments
 * picker. Views are bound in onCreateView, listeners are wired in onViewCreated, and the
 * installments dialog and its default value are set in onActivityCreated, which relies on that
 * order. The field callbacks move focus from number to expiry to security code, then to the payer
 * info form through the parent's listener. The parent submits through getSubmitListener: valid
 * data goes to the PaymentCallback, and invalid data leads to onCancel. Scan results arrive
 * through getCardScanListener and fill in the number and expiry.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.activity.CardScanCallback;
import com.evlanix.mobile.android.sdk.activity.PaymentCallback;
import com.evlanix.mobile.android.sdk.activity.ResultListener;
import com.evlanix.mobile.android.sdk.helper.InstallmentsHelper;
import com.evlanix.mobile.android.sdk.ui.animation.FlipAnimation;
import com.evlanix.mobile.android.sdk.util.KeyboardUtils;
import com.evlanix.mobile.android.sdk.util.StringUtils;
import com.evlanix.mobile.android.sdk.widget.dialog.BottomDialog;
import com.evlanix.mobile.android.sdk.widget.field.CardNumberField;
import com.evlanix.mobile.android.sdk.widget.field.CardType;
import com.evlanix.mobile.android.sdk.widget.field.CommerceCardFieldBase;
import com.evlanix.mobile.android.sdk.widget.field.ExpiredDateField;
import com.evlanix.mobile.android.sdk.widget.field.FieldListener;
import com.evlanix.mobile.android.sdk.widget.field.SecurityCodeField;

import io.card.payment.CreditCard;

public class CreateCreditCardFragment extends BaseFragment implements FieldListener {

    public static final String TAG = CreateCreditCardFragment.class.getSimpleName();

    private ImageView selectedCardImage, defaultCardImage;
    private CardNumberField cardNumberField;
    private ExpiredDateField expiryDateField;
    private SecurityCodeField securityCodeField;
    private Button scanButton;
    private EditText installmentsField;
    private BottomDialog installmentsDialog;
    private InstallmentsHelper installmentsHelper;
    private PaymentCallback cardFormListener;
    /**
     * Optional; when null, the form behaves as if payer info may be left and skips moving focus to
     * it.
     */
    private PaymentFragment.PaymentChildListener formStateListener;
    /**
     * Captured in onViewCreated; before then isInstallmentsDisabled returns false.
     */
    private Bundle arguments;
    /**
     * Must be set before onViewCreated, because the scan button receives the value only once, at
     * that point; later setter calls do not reach the button.
     */
    private View.OnClickListener scanClickListener;

    /**
     * True only when the arguments carry the disable flag set to true; missing arguments or a
     * missing key keep installments on.
     */
    private boolean isInstallmentsDisabled(){
        return arguments != null && arguments.getBoolean("com.evlanix.mobile.android.sdk.DISABLE_INSTALLMENTS", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView and onViewCreated, so installmentsField already exists. The
        // default installment is written even when the installments container is hidden.
        super.onActivityCreated(savedInstanceState);
        installmentsHelper = new InstallmentsHelper();
        setupInstallmentsDialog();
        installmentsField.setText(getDefaultInstallment());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        // Only the container is hidden, so the installments field still exists and still receives
        // its default text.
        hideInstallments(view);
        view.findViewById(R.id.helperSecurityCode).setOnClickListener(helperClickListener);

        expiryDateField.setFieldListener(this);
        cardNumberField.setFieldListener(this);
        securityCodeField.setFieldListener(this);
        scanButton.setOnClickListener(scanClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_new_credit_card,container,false);

        installmentsField = (EditText) view.findViewById(R.id.editTextInstallments);
        installmentsField.setOnClickListener(installmentsClickListener);

        securityCodeField = (SecurityCodeField) view.findViewById(R.id.editTextSecurityCode);
        expiryDateField = (ExpiredDateField) view.findViewById(R.id.editTextExpireDate);
        cardNumberField = (CardNumberField) view.findViewById(R.id.editTextCardNumber);
        defaultCardImage = (ImageView) view.findViewById(R.id.cardImageDefault);
        selectedCardImage = (ImageView) view.findViewById(R.id.cardImageSelected);
        scanButton = (Button) view.findViewById(R.id.scanButton);
        return view;
    }

    @Override
    public void onCardTypeChanged(CardType type) {
        // The security code field is given the new type, which the help dialog later reads back
        // from it.
        selectedCardImage.setImageResource(type.imageResource);
        animateCardImage();
        securityCodeField.setType(type);
    }

    private void animateCardImage() {
        FlipAnimation flipAnimation = new FlipAnimation(defaultCardImage, selectedCardImage);
        if (defaultCardImage.getVisibility() == View.GONE) flipAnimation.reverse();
        defaultCardImage.startAnimation(flipAnimation);
    }

    private void hideInstallments(View view) {
        if (isInstallmentsDisabled()) {
            view.findViewById(R.id.containerInstallments).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCardNumberValid() {
        expiryDateField.requestFocus();
    }

    @Override
    public void onExpiryValid() {
        securityCodeField.requestFocus();
    }

    @Override
    public void onSecurityCodeValid() {
        // The keyboard is hidden when there is no form listener or the parent says payer info can
        // be left; focus moves to payer info whenever a listener is set.
        if (formStateListener == null || formStateListener.canLeavePayerInfo())
            KeyboardUtils.hideKeyboard(securityCodeField);
        if (formStateListener != null)
            formStateListener.focusPayerInfo();
    }

    @Override
    public void onFieldInvalid(AppCompatEditText appCompatEditText) {
        // An invalid field takes focus back so the user can correct it.
        appCompatEditText.requestFocus();
    }

    @Override
    public void onFieldEmptied(CommerceCardFieldBase commerceCardFieldBase){
        //Not Implemented
    }

    /**
     * All three fields are checked even after a failure, so every invalid field shows an error and
     * every valid one has its old error cleared.
     */
    private boolean validateFields() {
        boolean valid = true;
        if (!cardNumberField.isValid()) {
            valid = false;
            cardNumberField.setError(getString(R.string.invalid_field));
        } else {
            cardNumberField.setError(null);
        }
        if (!expiryDateField.isValid()) {
            valid = false;
            expiryDateField.setError(getString(R.string.invalid_field));
        } else {
            expiryDateField.setError(null);
        }
        if (!securityCodeField.isValid()) {
            valid = false;
            securityCodeField.setError(getString(R.string.invalid_field));
        } else {
            securityCodeField.setError(null);
        }
        return valid;
    }

    /**
     * When installments are disabled, onResult is called without the installments value; otherwise
     * onResultDetailed includes it. An invalid form calls onCancel, so here onCancel also means
     * the form did not validate.
     */
    private void submitCard() {
        if (validateFields()) {
            String cardNumber = cardNumberField.getNumber();
            String cardType = cardNumberField.getType().codeName;
            // Expiry and security code are trimmed, while the card number is taken as the field
            // returns it.
            String expiryDate = expiryDateField.getStringDate().trim();
            String cardSecurityCode = securityCodeField.getText().toString().trim();
            String installments = installmentsField.getText().toString();

            if (cardFormListener != null) {
                if (isInstallmentsDisabled()) {
                    cardFormListener.onResult(cardNumber, cardType, expiryDate, cardSecurityCode);
                } else {
                    cardFormListener.onResultDetailed(cardNumber, cardType, expiryDate, cardSecurityCode, installments);
                }
            }
        } else {
            if (cardFormListener != null) {
                cardFormListener.onCancel();
            }
        }
    }

    private String getDefaultInstallment() {
        return installmentsHelper.getDefaultInstallment();
    }

    private void setupInstallmentsDialog() {
        // Needs a non-null activity; the dialog lists the same installments that selectInstallment
        // looks up by position.
        installmentsDialog = new BottomDialog.BottomDialogBuilder(getActivity())
                .setTitle(R.string.bottom_dialog_installment_title)
                .setItems(installmentsHelper.getInstallments())
                .setOnItemClickListener(installmentItemListener)
                .applyDefaults()
                .build();
    }

    private void selectInstallment(int position) {
        // The position indexes the helper's list, the same list given to the dialog, so item i
        // shows installment i.
        String installments = installmentsHelper.getInstallment(position);
        installmentsField.setText(installments);
    }

    /**
     * Without this listener a submit still validates and shows field errors but reports nothing.
     */
    void setCardFormListener(PaymentCallback eventListener) {
        cardFormListener = eventListener;
    }

    private final View.OnClickListener helperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The help dialog receives the current card type under the key "CardType".
            Bundle args= new Bundle();
            args.putSerializable("CardType", securityCodeField.getType());
            SecurityCodeHelpDialog.showHelp(getChildFragmentManager(),args);
        }
    };

    private final View.OnClickListener installmentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is created in onActivityCreated, so a click before that point would find
            // it null.
            installmentsDialog.show();
        }
    };

    private final AdapterView.OnItemClickListener installmentItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            selectInstallment(i);
        }
    };

    private final ResultListener submitListener = new ResultListener() {
        @Override
        public void onAction() {
            submitCard();
        }
    };

    /**
     * The parent calls onAction on this listener to validate and submit the form.
     */
    ResultListener getSubmitListener() {
        return submitListener;
    }

    private final CardScanCallback cardScanListener = new CardScanCallback() {

        @Override
        public void onCardScanned(CreditCard cardDetails) {
            // The number is set only when the scan gives a non-blank formatted number, and the
            // expiry only when the scanner marks it valid, so a partial scan leaves the other
            // fields as they were.
            if(!StringUtils.isBlank(cardDetails.getFormattedCardNumber()))
                cardNumberField.setText(cardDetails.getFormattedCardNumber());

            if (cardDetails.isExpiryValid()) {
                // The field takes MM/yy: month 7, year 2027 gives "07/27".
                String expiryDate = String.format(java.util.Locale.US, "%02d/%02d", cardDetails.expiryMonth, cardDetails.expiryYear % 100);
                expiryDateField.setText(expiryDate);
            }
        }

        // A cancelled scan leaves every field unchanged.
        @Override
        public void onScanCancelled() {
        }
    };

    CardScanCallback getCardScanListener() {
        return cardScanListener;
    }

    /**
     * Takes effect only if called before onViewCreated attaches the listener to the scan button.
     */
    public void setScanClickListener(View.OnClickListener scanClickListener) {
        this.scanClickListener = scanClickListener;
    }

    public void setFormStateListener(PaymentFragment.PaymentChildListener listener) {
        this.formStateListener = listener;
    }
}

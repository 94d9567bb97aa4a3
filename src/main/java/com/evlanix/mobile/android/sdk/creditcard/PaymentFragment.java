/*
 * Runs the payment screen: a payer-info child in containerInfo, and in containerPay either a
 * registered-cards list or a new-card form, plus EULA and save-card checkboxes and a pay button.
 * Children report back through PaymentCallback and PayerInfoListener. Those callbacks store data
 * on a PaymentController and set the cardFormValid and payerInfoSubmitted flags. Pressing pay asks
 * the payer-info child and the card child currently shown to submit, then submits the transaction
 * only when both flags are true. The host activity must implement PaymentProvider, which supplies
 * the Payment, and the two checkbox states are kept in saved instance state.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.activity.CardScanCallback;
import com.evlanix.mobile.android.sdk.activity.PaymentCallback;
import com.evlanix.mobile.android.sdk.activity.PaymentController;
import com.evlanix.mobile.android.sdk.activity.PaymentProvider;
import com.evlanix.mobile.android.sdk.activity.ResultListener;
import com.evlanix.mobile.android.sdk.util.CardIoUtils;
import com.evlanix.mobile.android.sdk.util.StringUtils;
import com.evlanix.mobile.android.sdk.helper.CurrencyFormatter;
import com.evlanix.mobile.android.sdk.helper.CurrencyPosition;
import com.evlanix.mobile.android.sdk.model.Payment;

import io.card.payment.CreditCard;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PaymentFragment extends BaseFragment implements PaymentCallback, PayerInfoFragment.PayerInfoListener {

    public static final String TAG = PaymentFragment.class.getSimpleName();
    private Button payButton;
    private TextView payerEmailView;
    private TextView termsView;
    private CheckBox saveCardCheckBox;
    private CheckBox eulaCheckBox;
    private View saveCardsContainer;
    /**
     * Built in onActivityCreated from the Payment. It gathers payer, card or token data from the
     * callbacks and performs submitTransaction.
     */
    private PaymentController payButtonController;
    private CardScanCallback scanResultListener;
    /**
     * Set in onAttach; every getPayment call goes through it.
     */
    private PaymentProvider hostActivity;
    /**
     * The three submit actions come from the child fragments and stay null until the matching
     * child is wired; onPayClicked skips any that are null.
     */
    private ResultListener registeredCardAction;
    private ResultListener newCardAction;
    private ResultListener payerInfoAction;
    private FragmentManager childFragmentManager;
    private final View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPayClicked();
        }
    };
    /**
     * eulaAccepted alone decides whether the pay button is enabled; saveCardChecked becomes the
     * controller's create-token flag when card data arrives.
     */
    private boolean eulaAccepted, saveCardChecked;
    private final CompoundButton.OnCheckedChangeListener eulaCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Reads the button's state, the same value as isChecked, then refreshes the pay
            // button.
            eulaAccepted = buttonView.isChecked();
            updatePayButtonState();
        }
    };
    private final CompoundButton.OnCheckedChangeListener saveCardCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            saveCardChecked = buttonView.isChecked();
        }
    };

    // Touching the terms text outside its link toggles the EULA checkbox.
    private final View.OnTouchListener termsTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch is mapped to a text offset. If a ClickableSpan covers that offset, the
            // listener returns false so LinkMovementMethod handles the link.
            boolean handled = false;
            CharSequence text = termsView.getText();
            // termsView holds the SpannableString from buildTermsText, so the cast holds.
            Spanned spannedText = (Spanned) text;
            int offset = termsView.getOffsetForPosition(event.getX(), event.getY());
            ClickableSpan[] spans = spannedText.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length <= 0) {
                // Outside the link, ACTION_DOWN shows the checkbox as pressed and ACTION_UP
                // toggles it. Any other action, such as a move or cancel, only clears the pressed
                // state. The event is consumed in all three cases.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        eulaCheckBox.setChecked(!eulaCheckBox.isChecked());
                        handled = false;
                        break;
                }
                eulaCheckBox.setPressed(handled);
                handled = true;
            }
            return handled;
        }
    };
    /**
     * Set by the card callbacks and cleared by onCancel; payment proceeds only when this and
     * payerInfoSubmitted are both true.
     */
    private boolean cardFormValid = false;
    private boolean payerInfoSubmitted = false;
    /**
     * Formats the amount with a '$' prefix and '.' as the grouping separator, starting from the
     * default locale's number format.
     */
    private final CurrencyFormatter amountFormatter = new CurrencyFormatter.Builder((DecimalFormat) NumberFormat.getInstance(Locale.getDefault())).
            setSymbol('$', CurrencyPosition.PREFIX).
            setGroupingSeparator('.').build();

    private final View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNewCardFragment();
        }
    };

    /**
     * Started from this fragment, so the scan result comes back to this fragment's
     * onActivityResult.
     */
    private final View.OnClickListener scanCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent scanIntent = CardIoUtils.createScanIntent(getActivity());
            startActivityForResult(scanIntent, CardIoUtils.SCAN_REQUEST_CODE);
        }
    };

    /**
     * Given to the card children so they can move focus to payer info and check whether payer info
     * still has open fields.
     */
    private PaymentChildListener childListener = new PaymentChildListener() {
        @Override
        public void focusPayerInfo() {
            PayerInfoFragment payerInfo = (PayerInfoFragment) childFragmentManager.findFragmentByTag(PayerInfoFragment.TAG);
            if (payerInfo != null) {
                payerInfo.focusFirstInvalidField();
            }
        }

        @Override
        public boolean canLeavePayerInfo() {
            PayerInfoFragment payerInfo = (PayerInfoFragment) childFragmentManager.findFragmentByTag(PayerInfoFragment.TAG);
            // With no payer-info child there is nothing to fill in, so leaving is allowed.
            return payerInfo != null ? !payerInfo.hasVisibleInputs() : true;
        }
    };

    public PaymentFragment() {
    }

    public static PaymentFragment newInstance(Bundle arguments) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement PaymentProvider fails here, before any payment data
            // is read.
            hostActivity = (PaymentProvider) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement paymentInfo.java");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before shouldShowRegisteredCards, which asks it about card scanning.
        payButtonController = new PaymentController(getPayment(), getActivity());

        int merchantActionBarIcon = getMerchantActionBarIcon();
        boolean merchantResponsePageEnabled = isMerchantResponsePageEnabled();
        payButtonController.setMerchantActionBarIcon(merchantActionBarIcon);
        payButtonController.setRedirectToMerchant(merchantResponsePageEnabled);


        // Without saved state the EULA starts accepted and save-card starts unchecked.
        eulaAccepted = restoreTermsState(savedInstanceState);
        saveCardChecked = restoreSaveCardState(savedInstanceState);
        // Assigned before the show methods below, which all use it.
        childFragmentManager = getChildFragmentManager();

        // Keeps the save-card container in step with the card form. For example, pressing Back
        // from a new-card form to the registered list hides the container.
        childFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateSaveCardsVisibility();
            }
        });

        updatePayButtonState();

        payerEmailView.setText(StringUtils.nullToEmpty(getPayment().getPayerEmail()));
        payButton.setText(StringUtils.nullToEmpty(getPayAmountLabel()));

        // When card scanning is available, the registered-cards list goes in containerPay.
        // Otherwise showRegisteredCardsFragment adds a CreateCreditCardFragment there.
        if (shouldShowRegisteredCards()) {
            showRegisteredCards();
        } else {
            showRegisteredCardsFragment();
        }

        // Added after the card child and re-wired on every call, including after recreation.
        showPayerInfoFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveTermsState(outState);
        saveSaveCardState(outState);
    }



    private boolean isMerchantResponsePageEnabled() {
        // A missing key reads as false.
        Boolean redirectToResultScreen = getArguments().getBoolean("MERCHANT_RESPONSE_PAGE_ENABLE");
        return redirectToResultScreen;
    }

    /**
     * A missing key reads as 0.
     */
    private int getMerchantActionBarIcon() {
        return getArguments().getInt("MERCHANT_ACTIONBAR_ICON");
    }

    private void saveTermsState(Bundle outState) {
        outState.putBoolean("CheckboxTermsAndConditions", eulaAccepted);
    }

    private boolean restoreTermsState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.containsKey("CheckboxTermsAndConditions")
                ? savedInstanceState.getBoolean("CheckboxTermsAndConditions", true)
                : true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before setChecked, so a change made here goes through
        // saveCardCheckedListener.
        payButton.setOnClickListener(payClickListener);
        eulaCheckBox.setOnCheckedChangeListener(eulaCheckedListener);
        saveCardCheckBox.setOnCheckedChangeListener(saveCardCheckedListener);
        saveCardCheckBox.setChecked(saveCardChecked);
        SpannableString text = buildTermsText();
        termsView.setText(text);
        // LinkMovementMethod makes the span clickable. The touch listener returns false over the
        // span, so the touch reaches the movement method.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setOnTouchListener(termsTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_payment, container, false);
        eulaCheckBox = (CheckBox) contentView.findViewById(R.id.checkboxAcceptEULA);
        saveCardCheckBox = (CheckBox) contentView.findViewById(R.id.checkboxSaveCardByPayU);
        payButton = (Button) contentView.findViewById(R.id.buttonPayment);
        payerEmailView = (TextView) contentView.findViewById(R.id.payerEmail);
        termsView = (TextView) contentView.findViewById(R.id.textViewTermsAndConditions);
        saveCardsContainer = contentView.findViewById(R.id.containerSaveCards);
        return contentView;
    }

    private boolean shouldShowRegisteredCards() {
        return payButtonController.isCardScanAvailable();
    }

    private void hideSaveCards() {
        saveCardsContainer.setVisibility(View.GONE);
    }

    private void showSaveCards() {
        saveCardsContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up the child by tag so a recreated fragment reuses the restored child instead of
     * adding a second one. The listener and action are set again each time because they are plain
     * fields on the child.
     */
    private void showPayerInfoFragment() {
        PayerInfoFragment payerInfo = (PayerInfoFragment) childFragmentManager.findFragmentByTag(PayerInfoFragment.TAG);
        if (payerInfo == null) {
            payerInfo = PayerInfoFragment.newInstance(buildPayerInfoArguments());
            childFragmentManager.beginTransaction().add(R.id.containerInfo, payerInfo, PayerInfoFragment.TAG).commit();
        }
        payerInfo.setListener(this);
        payerInfoAction = payerInfo.getSubmitListener();
    }

    /**
     * Added without a back stack entry, so the form is the base content of containerPay.
     */
    private void showRegisteredCardsFragment() {
        CreateCreditCardFragment cardFragment = (CreateCreditCardFragment) childFragmentManager.findFragmentByTag(CreateCreditCardFragment.TAG);
        if (cardFragment == null) {
            cardFragment = new CreateCreditCardFragment();
            childFragmentManager.beginTransaction().add(R.id.containerPay, cardFragment, CreateCreditCardFragment.TAG).commit();
        }
        attachCardFragment(cardFragment);
        showSaveCards();
    }

    /**
     * Uses replace plus addToBackStack, so Back restores the earlier containerPay content and
     * fires the back-stack listener that hides the save-card container.
     */
    private void showNewCardFragment() {
        CreateCreditCardFragment cardFragment = (CreateCreditCardFragment) childFragmentManager.findFragmentByTag(CreateCreditCardFragment.TAG);
        if (cardFragment == null) {
            cardFragment = new CreateCreditCardFragment();
        }
        childFragmentManager.beginTransaction().replace(R.id.containerPay, cardFragment, CreateCreditCardFragment.TAG)
                .addToBackStack(null)
                .commit();
        attachCardFragment(cardFragment);
        showSaveCards();
    }

    /**
     * Null-checked because callers pass findFragmentByTag results. It wires the submit action, the
     * scan listener and the scan button, and sends form results to this fragment.
     */
    private void attachCardFragment(CreateCreditCardFragment cardFragment) {
        if (cardFragment != null) {
            cardFragment.setCardFormListener(this);
            newCardAction = cardFragment.getSubmitListener();
            scanResultListener = cardFragment.getCardScanListener();
            cardFragment.setScanClickListener(scanCardClickListener);
            cardFragment.setFormStateListener(childListener);
        }
    }

    /**
     * The save-card container starts hidden. If the card form is already in containerPay, as after
     * recreation with the form on the back stack, the form is re-wired and the container is shown.
     */
    private void showRegisteredCards() {
        hideSaveCards();
        RegisteredCreditCardsFragment registeredFragment = (RegisteredCreditCardsFragment) childFragmentManager.findFragmentByTag(RegisteredCreditCardsFragment.TAG);
        if (registeredFragment == null) {
            registeredFragment = new RegisteredCreditCardsFragment();
            childFragmentManager.beginTransaction().add(R.id.containerPay, registeredFragment, RegisteredCreditCardsFragment.TAG).commit();
        }
        registeredCardAction = registeredFragment.getRefreshListener();
        registeredFragment.setPaymentFlow(this);
        registeredFragment.setPayWithOtherCardListener(addCardClickListener);
        registeredFragment.setCallback(childListener);

        if (isCardFormVisible()) {
            CreateCreditCardFragment existingForm = (CreateCreditCardFragment) childFragmentManager.findFragmentByTag(CreateCreditCardFragment.TAG);
            attachCardFragment(existingForm);
            showSaveCards();
        }
    }

    /**
     * These keys must match the ones PayerInfoFragment's getters read.
     */
    private Bundle buildPayerInfoArguments() {
        Bundle result = new Bundle();
        String fullName = getPayment().getPayerName();
        String identificationNumber = getPayment().getPayerDocument();
        String identificationType = getPayment().getPayerDocumentType();
        String cellPhoneNumber = getPayment().getPayerCellPhoneNumber();
        result.putString("com.evlanix.mobile.android.sdk.FULL_NAME_ARG_KEY", fullName);
        result.putString("com.evlanix.mobile.android.sdk.IDENTIFICATION_NUMBER_ARG_KEY", identificationNumber);
        result.putString("com.evlanix.mobile.android.sdk.IDENTIFICATION_TYPE_ARG_KEY", identificationType);
        result.putString("com.evlanix.mobile.android.sdk.CELL_PHONE_NUMBER_ARG_KEY", cellPhoneNumber);
        return result;
    }

    private Payment getPayment() {
        return hostActivity.getPayment();
    }

    private void updatePayButtonState() {
        payButton.setEnabled(eulaAccepted);
    }

    /**
     * Payer info submits first, then whichever card child is in containerPay. The flags are read
     * afterwards, so results the children report during those calls count. The payer-info child
     * reports during the call. The button is disabled before submitting, and only a EULA change
     * re-enables it.
     */
    private void onPayClicked() {
        if (payerInfoAction != null) {
            payerInfoAction.onAction();
        }
        if (isCardFormVisible() && newCardAction != null) {
            newCardAction.onAction();
        }
        if (isRegisteredCardsVisible() && registeredCardAction != null) {
            registeredCardAction.onAction();
        }
        if (canSubmitPayment()) {
            payButton.setEnabled(false);
            payButtonController.submitTransaction();
        }
    }

    private boolean isRegisteredCardsVisible() {
        return getCurrentPaymentFragment() instanceof RegisteredCreditCardsFragment;
    }

    private boolean isCardFormVisible() {
        return getCurrentPaymentFragment() instanceof CreateCreditCardFragment;
    }

    /**
     * Returns whichever child currently occupies containerPay, which decides which card action
     * runs.
     */
    private Fragment getCurrentPaymentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.containerPay);
    }

    private boolean canSubmitPayment() {
        // Both flags must be true; each is set or cleared by the child callbacks.
        return payerInfoSubmitted & cardFormValid;
    }

    private SpannableString buildTermsText() {
        String fullText = getString(R.string.label_terms_and_conditions);
        String subText = getString(R.string.span_terms_and_conditions);
        // The clickable span covers the first occurrence of the sub-text. For example, "Accept
        // terms" with "terms" gives start 7 and end 12.
        int spanStart = fullText.indexOf(subText);
        int end = subText.length() + spanStart;
        SpannableString spanText = new SpannableString(fullText);
        spanText.setSpan(new TermsClickableSpan(), spanStart, end, 0);
        return spanText;
    }

    @Override
    public void onPayerInfoValid(String name, String identificationNumber,String identificationType, String cellPhoneNumber) {
        // Payer data reaches the controller before the flag allows submission.
        submitPayerInfo(name, identificationNumber, identificationType, cellPhoneNumber);
        payerInfoSubmitted = true;
    }

    @Override
    public void onPayerInfoInvalid() {
        payerInfoSubmitted = false;
    }

    /**
     * New-card path: the form's data goes to the controller and the card counts as valid.
     */
    @Override
    public void onResultDetailed(String name, String number, String cvv2, String expiration, String brand) {
        saveCardPaymentData(name, number, cvv2, expiration, brand);
        cardFormValid = true;
    }

    @Override
    public void onResult(String name, String number, String cvv2, String expiration) {

    }




    /**
     * Registered-card path: the controller gets the token, CVV2, installments and the no-CVV2 flag
     * in place of raw card data.
     */
    @Override
    public void onResultWithFlag(String tokenId, String cvv2, boolean processWithoutCvv2, String installmentsNumber) {
        payButtonController.setTokenId(tokenId);
        payButtonController.setCvv2(cvv2);
        payButtonController.setInstallmentsNumber(installmentsNumber);
        payButtonController.setProcessWithoutCvv2(processWithoutCvv2);
        cardFormValid = true;
    }

    /**
     * Blocks submission until a card callback reports again.
     */
    @Override
    public void onCancel() {
        cardFormValid = false;
    }

    /**
     * Forwards to the controller and records the save-card checkbox as the create-token choice at
     * the moment card data arrives.
     */
    private void saveCardPaymentData(String number, String expDate, String securityCode, String cardHolder, String brand) {
        payButtonController.setCardInfo(number, expDate, securityCode);
        payButtonController.setCvv2(cardHolder);
        payButtonController.setInstallmentsNumber(brand);
        payButtonController.setCreateToken(saveCardChecked);
    }

    private void submitPayerInfo(String name, String identificationNumber,String identificationType, String cellPhoneNumber) {
        payButtonController.setPayerInfo(name, identificationNumber, identificationType, cellPhoneNumber);
    }

    /**
     * The formatted amount fills the pay-button label resource.
     */
    private String getPayAmountLabel() {
        String amount = amountFormatter.format(getPayment().getValue());
        return getString(R.string.label_button_pay, amount);
    }

    /**
     * Shows the save-card container only while the card form exists and is visible.
     */
    private void updateSaveCardsVisibility() {
        CreateCreditCardFragment cardFragment = (CreateCreditCardFragment) childFragmentManager.findFragmentByTag(CreateCreditCardFragment.TAG);
        if (cardFragment != null && cardFragment.isVisible()) {
            showSaveCards();
        } else {
            hideSaveCards();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CardIoUtils decides whether the intent carries a scan. Both outcomes go to the scan
        // listener from the attached card form, and are dropped when no form is wired.
        if (CardIoUtils.hasScanResult(data)) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
            if (scanResultListener != null) {
                scanResultListener.onCardScanned(scanResult);
            }
        } else {
            if (scanResultListener != null) {
                scanResultListener.onScanCancelled();
            }
        }
    }

    private void saveSaveCardState(Bundle outState) {
        outState.putBoolean("CheckBoxSaveCard", saveCardChecked);
    }

    /**
     * Without saved state save-card defaults to unchecked.
     */
    private boolean restoreSaveCardState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.containsKey("CheckBoxSaveCard")
                ? savedInstanceState.getBoolean("CheckBoxSaveCard", false)
                : false;
    }

    /**
     * Implemented by childListener and handed to the card children.
     */
    public interface PaymentChildListener {
        void focusPayerInfo();

        boolean canLeavePayerInfo();
    }

    /**
     * Opens the terms dialog on click and draws the link in the accent color.
     */
    private final class TermsClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            TermsAndConditionsDialog.showTermsDialog(getFragmentManager());
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.accent));
        }
    }
}

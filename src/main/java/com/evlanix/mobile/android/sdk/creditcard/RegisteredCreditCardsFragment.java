/*
 * Hosts the registered-card payment screen: a single-choice card list, a button to pay with
 * another card and an installments field chosen from a bottom dialog. Views are found in
 * onCreateView, then onActivityCreated wires the adapter, presenter and dialog, so setCallback and
 * setPayWithOtherCardListener must be called before those steps to take effect. The selected row
 * index is the shared state: row clicks change it, the saved bundle restores it, and the refresh
 * listener pays with it through the presenter, which calls back onCardSelected to hand the card,
 * code and installments to the payment flow.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.activity.PaymentCallback;
import com.evlanix.mobile.android.sdk.activity.ResultListener;
import com.evlanix.mobile.android.sdk.helper.InstallmentsHelper;
import com.evlanix.mobile.android.sdk.widget.LinearListView;
import com.evlanix.mobile.android.sdk.widget.RegisteredCreditCardListView;
import com.evlanix.mobile.android.sdk.widget.dialog.BottomDialog;

public class RegisteredCreditCardsFragment extends BaseFragment implements RegisteredCreditCardPresenter.CardSelectionListener {

    public static final String TAG = RegisteredCreditCardsFragment.class.getSimpleName();
    private LinearLayout payWithOtherCardButton;
    private RegisteredCreditCardListView cardList;
    private View.OnClickListener payWithOtherCardClickListener;
    private CreditCardAdapter adapter;
    private PaymentCallback paymentFlow;

    /**
     * Switching rows first clears the security code of the row being left, so a code typed for one
     * card never stays on another; a repeated click on the current row changes nothing.
     */
    private final LinearListView.OnItemClickListener itemSelectedListener = new LinearListView.OnItemClickListener() {
        @Override
        public void onItemClick(LinearListView parent, View view, int position, long id) {
            if (selectedIndex != position) {
                restoreCardSelection();
                selectedIndex = position;
            }
        }
    };
    private RegisteredCreditCardPresenter presenter;
    private final View.OnClickListener installmentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            installmentsDialog.show();
        }
    };
    private EditText installmentsInput;
    private InstallmentsHelper installmentsHelper;

    private BottomDialog installmentsDialog;

    /**
     * Fires for items of the installments dialog, not the card list; the item position picks the
     * installment text.
     */
    private final AdapterView.OnItemClickListener cardItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            displayInstallments(index);
        }
    };

    /**
     * Handed out by getRefreshListener; each action pays with the current selection.
     */
    private final ResultListener refreshListener = new ResultListener() {
        @Override
        public void onAction() {
            payWithSelectedCard();
        }
    };
    /**
     * Zero selects the first card when nothing was saved.
     */
    private int selectedIndex = 0;
    private PaymentFragment.PaymentChildListener callback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cardList.setAdapter(adapter);
        cardList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        payWithOtherCardButton.setOnClickListener(payWithOtherCardClickListener);

        installmentsHelper = new InstallmentsHelper();
        presenter = new RegisteredCreditCardPresenter(adapter, cardList);
        presenter.setListener(this);

        // The index must be restored before bindSelectedCard, which shows the card at it.
        if (savedInstanceState != null) {
            selectedIndex = restoreSelectedIndex(savedInstanceState);
        }

        presenter.start();
        bindSelectedCard();

        buildInstallmentsDialog();
        // The field starts at the helper's default installment and is later overwritten by dialog
        // choices.
        installmentsInput.setText(getInstallmentsLabel());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelectedIndex(outState);
    }

    private void saveSelectedIndex(Bundle bundle) {
        bundle.putInt("com.evlanix.mobile.android.sdk.KEY_INDEX_REGISTERED_CREDIT_CARD_SELECTED", selectedIndex);
    }

    private int restoreSelectedIndex(Bundle bundle){
        // Falls back to 0 when the bundle is null or lacks the key.
        return bundle != null && bundle.containsKey("com.evlanix.mobile.android.sdk.KEY_INDEX_REGISTERED_CREDIT_CARD_SELECTED") ?
                bundle.getInt("com.evlanix.mobile.android.sdk.KEY_INDEX_REGISTERED_CREDIT_CARD_SELECTED", 0) : 0;
    }

    ResultListener getRefreshListener() {
        return refreshListener;
    }

    void setPaymentFlow(PaymentCallback paymentFlow) {
        this.paymentFlow = paymentFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registered_credit_cards, container, false);
        payWithOtherCardButton = (LinearLayout) view.findViewById(R.id.buttonPayWithOtherCard);
        cardList = (RegisteredCreditCardListView) view.findViewById(R.id.registeredCreditCardsList);
        cardList.setOnItemClickListener(itemSelectedListener);
        // The callback is read here, once, so setting it after the view exists does not reach the
        // adapter.
        adapter = new CreditCardAdapter(getActivity(), callback);

        installmentsInput = (EditText) view.findViewById(R.id.editTextInstallments);
        installmentsInput.setOnClickListener(installmentsClickListener);
        return view;
    }

    public void setCallback(PaymentFragment.PaymentChildListener callback) {
        this.callback = callback;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears the selected row's security code after the framework restores view state, so a
        // restored code is not kept.
        restoreCardSelection();
    }

    private String getInstallmentsLabel() {
        return installmentsHelper.getDefaultInstallment();
    }

    private void buildInstallmentsDialog() {
        installmentsDialog = new BottomDialog.BottomDialogBuilder(getActivity())
                .setTitle(R.string.bottom_dialog_installment_title)
                .setItems(installmentsHelper.getInstallments())
                .setOnItemClickListener(cardItemClickListener)
                .prepare()
                .build();
    }

    private void displayInstallments(int index) {
        String installment = installmentsHelper.getInstallment(index);
        installmentsInput.setText(installment);
    }

    private void bindSelectedCard() {
        presenter.showCard(selectedIndex);
    }

    private void payWithSelectedCard() {
        presenter.selectCard(selectedIndex);
    }

    public void setPayWithOtherCardListener(View.OnClickListener clickListener) {
        this.payWithOtherCardClickListener = clickListener;
    }

    @Override
    public void onCardSelected(String selectedCardTokenHash, String securityCode, boolean didNotAskForCVV) {
        // Without a payment flow the selection is ignored; the installments value is the trimmed
        // field text, either the default or the last dialog choice.
        if (paymentFlow != null) {
            String installments = installmentsInput.getText().toString().trim();
            paymentFlow.onResultWithFlag(selectedCardTokenHash, securityCode, didNotAskForCVV, installments);
        }
    }

    private void restoreCardSelection() {
        cardList.clearSecurityCode(selectedIndex);
    }
}

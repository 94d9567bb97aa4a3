/*
 * Screen that lists the user's stored cards and lets them delete one. CreditCardsAdapter fills a
 * ListView and reports popup menu picks back here. A delete pick opens ConfirmDeleteTokenDialog,
 * and its confirmation asks CreditCardsPresenter to delete the card. The presenter answers through
 * the CreditCardsView methods, which refresh the list, toggle the progress view and show a toast
 * with the outcome.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evlanix.mobile.android.sdk.PayUSdkConfiguration;
import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.creditcard.ConfirmDeleteTokenDialog;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;

import java.util.List;

public class AvailableCreditCardsActivity extends BaseActivity implements CreditCardsAdapter.OnCreditCardActionListener,
        CreditCardsPresenter.CreditCardsView, ConfirmDeleteTokenDialog.OnDeleteConfirmedListener {

    private View progressView;
    private CreditCardsAdapter adapter;
    private CreditCardsPresenter presenter;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, which has already run initViews, so the adapter exists
        // before onResume first loads cards.
        presenter = new CreditCardsPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cards are reloaded on every resume, so changes made while the screen was hidden are
        // shown.
        presenter.loadCreditCards();
    }

    @Override
    protected void initViews() {
        ListView creditCardList = (ListView) findViewById(R.id.EditCreditCardList);
        // ListView shows this empty view whenever the adapter holds no cards.
        creditCardList.setEmptyView(findViewById(R.id.creditCardEmptyView));
        progressView = findViewById(R.id.progressView);
        adapter = new CreditCardsAdapter(this);
        adapter.setOnCreditCardActionListener(this);
        creditCardList.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_available_credit_cards;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_activity_available_credits_cards);
    }

    @Override
    protected int getActionBarIconResId() {
        return getIntent().getIntExtra(PayUSdkConfiguration.MERCHANT_ACTIONBAR_ICON, 0);
    }

    @Override
    public void onCreditCardAction(int cardPosition, MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The position is saved for any menu item so the later confirmation callback can find the
        // chosen card. It stays accurate only while the adapter's list is unchanged.
        selectedPosition = cardPosition;
        if (id == R.id.action_delete_credit_card) {
            ConfirmDeleteTokenDialog.show(getSupportFragmentManager(), this);
        }
    }

    @Override
    public void onDeleteConfirmed() {
        String token = getSelectedCardToken();
        presenter.deleteCard(token);
    }

    /**
     * Reads the card at the saved position and returns its holder name, which onDeleteConfirmed
     * passes to the presenter as the token.
     */
    private String getSelectedCardToken() {
        CreditCardViewInfo card = (CreditCardViewInfo) adapter.getItem(selectedPosition);
        return card.getHolderName();
    }

    @Override
    public void showCreditCards(List<CreditCardViewInfo> cards) {
        adapter.replaceCards(cards);
    }

    @Override
    public void showLoading() {
        setProgressVisible(true);
    }

    @Override
    public void showDeleteSuccess() {
        setProgressVisible(false);
        showMessage(R.string.success_delete_credit_card_token);
    }

    @Override
    public void showDeleteError() {
        setProgressVisible(false);
        showMessage(R.string.failed_delete_credit_card_token);
    }

    private void setProgressVisible(boolean show) {
        if (show) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showMessage(@StringRes int id) {
        Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    }
}

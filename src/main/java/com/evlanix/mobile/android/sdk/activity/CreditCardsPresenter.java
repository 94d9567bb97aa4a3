/*
 * Connects the card list screen to the stored cards. It loads cards from CardRepository and, for a
 * delete, looks up the token id and calls CardTokenService.deleteToken. An inner callback passes
 * the start, success and error of that call on to the view.
 */
package com.evlanix.mobile.android.sdk.activity;

import com.evlanix.mobile.android.sdk.api.CardTokenService;
import com.evlanix.mobile.android.sdk.data.CardRepository;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;

import java.util.List;

public class CreditCardsPresenter {

    private final CreditCardsView view;
    private final TokenCallback tokenCallback;
    private final CardRepository repository;

    public CreditCardsPresenter(CreditCardsView view) {
        this.view = view;
        tokenCallback = new TokenCallback();
        repository = new CardRepository();
    }

    public void loadCreditCards() {
        publishCards();
    }

    private void publishCards() {
        List<CreditCardViewInfo> cards = repository.getRegisteredCards();
        if (view != null) {
            view.showCreditCards(cards);
        }
    }

    public void deleteCard(String token) {
        deleteCardToken(token);
    }

    private void removeCard(String token) {
        repository.removeCard(token);
    }

    private void deleteCardToken(String token) {
        // When the repository has no token id for this value, nothing is sent and the view gets no
        // callback, so no loading indicator or result is shown.
        String tokenId = repository.getTokenById(token);
        if (tokenId != null) {
            CardTokenService.deleteToken(token, tokenId, tokenCallback);
        }
    }

    public interface CreditCardsView {
        void showCreditCards(List<CreditCardViewInfo> cards);

        void showLoading();

        void showDeleteSuccess();

        void showDeleteError();
    }

    private class TokenCallback implements CardTokenService.TokenDeleteListener {

        @Override
        public void onDeleteStarted() {
            if (view != null) {
                view.showLoading();
            }
        }

        @Override
        public void onDeleteSuccess(String name) {
            // The local card is removed only after the service reports success; the list is then
            // republished before the success message is shown.
            removeCard(name);
            publishCards();
            if (view != null) {
                view.showDeleteSuccess();
            }
        }

        @Override
        public void onDeleteError() {
            if (view != null) {
                view.showDeleteError();
            }
        }
    }
}

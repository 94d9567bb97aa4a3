/*
 * Drives the registered-card list: loads the session's saved cards into the adapter, shows one
 * card by simulating a click on its row, and on payment decides whether that card needs a security
 * code before reporting it to a listener. The list widget owns the per-row security-code fields;
 * the presenter only reads them, and asks the widget to show a validator when a needed code is
 * missing or invalid. start must run before showCard or selectCard, since both read the adapter's
 * items.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.view.View;

import com.evlanix.mobile.android.sdk.data.CardRepository;
import com.evlanix.mobile.android.sdk.util.StringUtils;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;
import com.evlanix.mobile.android.sdk.widget.RegisteredCreditCardListView;

import java.util.List;

public class RegisteredCreditCardPresenter {
	
	private final RegisteredCreditCardListView cardList;
	private final CreditCardAdapter adapter;
	private final CardRepository cardRepository;
	/**
	 * Optional; when unset, a selected card is dropped without any callback.
	 */
	private CardSelectionListener listener;

	public RegisteredCreditCardPresenter(CreditCardAdapter adapter, RegisteredCreditCardListView cardList) {
		this.cardList = cardList;
		this.adapter = adapter;
		this.cardRepository = new CardRepository();
	}

	public void start() {
		loadCards();
	}

	private void loadCards() {
		List<CreditCardViewInfo> cards = cardRepository.getRegisteredCards();
		adapter.setCards(cards);
	}

	public void setListener(CardSelectionListener listener) {
		this.listener = listener;
	}

	public void showCard(int index) {
		renderCard(index);
	}

	/**
	 * Guarded only against an empty adapter; the row view is built fresh with no recycled view or
	 * parent and handed to the list as if the user had clicked it.
	 */
	private void renderCard(int index) {
		if(!adapter.isEmpty()) {
			View view = adapter.getView(index, null, null);
			long id = adapter.getItemId(index);
			cardList.handleItemClick(view, index, id);
		}
	}

	public void selectCard(int index) {
		if (requiresCvv(index)) {
			if (isCvvValid(index)) {
				submitCardWithCvv(index);
			} else {
				cardList.showValidator(index);
			}
		} else {
			submitCardWithoutCvv(index);
		}
	}

	/**
	 * A code is needed when the card asks for it or when the session has no public key, so a blank
	 * key forces the code even for cards flagged to skip it.
	 */
	private boolean requiresCvv(int index) {
		return ((CreditCardViewInfo) adapter.getItem(index)).isAsksForCVV() || StringUtils.isBlank(MessagingSession.getInstance().getPublicKey());
	}

	private void submitCardWithCvv(int index) {
		String creditCardHash = getTokenAt(index);
		String securityCode = getCvvText(index);
		if (listener != null) listener.onCardSelected(creditCardHash, securityCode, false);
	}

	private void submitCardWithoutCvv(int position) {
		String creditCardHash = getTokenAt(position);
		if (listener != null) listener.onCardSelected(creditCardHash, null, true);
	}

	/**
	 * Both submit paths send the item's holder name as the hash argument.
	 */
	private String getTokenAt(int index) {
		return ((CreditCardViewInfo) adapter.getItem(index)).getHolderName();
	}

	private boolean isCvvValid(int index) {
		// The field is only read when its row is active, so an inactive row counts as invalid.
		return cardList.isActive(index) && cardList.getSecurityCodeFieldAt(index).isValid();
	}

	private String getCvvText(int index) {
		return cardList.getSecurityCodeFieldAt(index).getText().toString().trim();
	}

	public interface CardSelectionListener {

		void onCardSelected(String creditCardHash, String securityCode, boolean didNotAskForCVV);

	}



}

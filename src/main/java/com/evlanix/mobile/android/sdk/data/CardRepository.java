/*
 * Reads and edits the saved cards held in the messaging session, converting them into list display
 * objects and looking cards up by their token identifier.
 */
package com.evlanix.mobile.android.sdk.data;

import com.evlanix.mobile.android.sdk.api.CreditCard;
import com.evlanix.mobile.android.sdk.messaging.MessagingSession;
import com.evlanix.mobile.android.sdk.model.CreditCardType;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardRepository {

	public List<CreditCardViewInfo> getRegisteredCards() {
		List<CreditCardViewInfo> cards = new ArrayList<CreditCardViewInfo>();
		List<CreditCard> creditCards = loadCreditCards();
		if(!creditCards.isEmpty()) {
			for (CreditCard card : creditCards) {
				// A null processWithoutCvv2 counts as false, so such a card asks for the code;
				// only an explicit true skips it.
				boolean didNotAskForCVV = card.getProcessWithoutCvv2() != null && card.getProcessWithoutCvv2();
				CreditCardType creditCardType = CreditCardType.fromString(card.getType());
				CreditCardViewInfo creditCardInfo = new CreditCardViewInfo(card.getNumber(), creditCardType, card.getTokenIdentifier(), !didNotAskForCVV);
				cards.add(creditCardInfo);
			}
		}
		return cards;
	}
	
	private List<CreditCard> loadCreditCards() {
		// Read-only view of the session list; removeCard instead edits the session list itself.
		return Collections.unmodifiableList(MessagingSession.getInstance().getCreditCards());
	}

	public boolean hasCards() {
		return !loadCreditCards().isEmpty();
	}
	
	public boolean removeCard(String holderName) {
		List<CreditCard> creditCards = MessagingSession.getInstance().getCreditCards();
		boolean success = false;
		if (!creditCards.isEmpty()) {
			for (int i = 0; i < creditCards.size(); i++) {
				CreditCard creditCard = creditCards.get(i);
				if(creditCard.getTokenIdentifier().contentEquals(holderName)) {
					// Stepping i back re-examines the element that shifted into the removed slot,
					// so every match goes: for identifiers A, B, B and argument B, i=1 removes,
					// then index 1 is checked again and the second B goes too.
					creditCards.remove(i--);
					success = true;
				}
			}
		}
		return success;
	}

	public String getTokenById(String holderName) {
		List<CreditCard> creditCards = MessagingSession.getInstance().getCreditCards();
		String creditCardToken = null;
		if (!creditCards.isEmpty()) {
			for (int i = 0; i < creditCards.size(); i++) {
				CreditCard creditCard = creditCards.get(i);
				// The loop keeps scanning, so with duplicate identifiers the last match's token
				// wins; no match returns null.
				creditCardToken = creditCard.getTokenIdentifier().contentEquals(holderName) ? creditCard.getToken() : creditCardToken;
			}
		}
		return creditCardToken;
	}
		
}

/*
 * Shows a list of registered cards as rows. setCards replaces the backing list and notifies the
 * list view. getView inflates a row or reuses a recycled one, gives it the complete listener when
 * the row is a RegisteredCreditCardItem, and binds the card through CardViewHolder. The holder is
 * cached in the row's tag, so each row view looks up its child views only once. Tapping a row's
 * security-code helper opens a help dialog for that card's type through the hosting
 * FragmentActivity.
 */
package com.evlanix.mobile.android.sdk.creditcard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.util.CardIoUtils;
import com.evlanix.mobile.android.sdk.model.CreditCardType;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;
import com.evlanix.mobile.android.sdk.widget.RegisteredCreditCardItem;
import com.evlanix.mobile.android.sdk.widget.field.CardType;
import com.evlanix.mobile.android.sdk.widget.field.SecurityCodeField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreditCardAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setCards copies the caller's elements in with addAll, so later changes
     * to the caller's collection do not reach this list.
     */
    private List<CreditCardViewInfo> cards = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private final PaymentFragment.PaymentChildListener completeListener;

    public CreditCardAdapter(Context context, PaymentFragment.PaymentChildListener completeListener) {
        this.context = context;
        this.completeListener = completeListener;
    }

    /**
     * Created lazily on the first getView call, from the context given at construction.
     */
    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 give null instead of throwing.
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a setCards call.
        return position;
    }

    /**
     * Clears first so the call replaces rather than appends; a null or empty collection leaves the
     * adapter empty but still notifies the list.
     */
    public void setCards(Collection<CreditCardViewInfo> cards) {
        this.cards.clear();
        updateCards(cards, true);
    }

    /**
     * notifyDataSetChanged fires on every call; notifyDataSetInvalidated fires only when items
     * were added and isNewList is false. setCards always passes true, so through it only
     * notifyDataSetChanged fires.
     */
    private void updateCards(Collection<CreditCardViewInfo> cards, boolean isNewList) {
        boolean updated = false;
        if (cards != null) {
            if (cards.size() > 0) {
                updated = this.cards.addAll(cards);
            }
        }
        notifyDataSetChanged();
        if (updated && !isNewList) {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one and inflates a new row only when
        // convertView is null.
        View cardRow = convertView;
        if (cardRow == null) {
            cardRow = getInflater().inflate(R.layout.registered_credit_card_row, parent, false);
        }

        // Runs on every bind, not just on inflate, and only when the layout's root is that widget
        // type.
        if (cardRow instanceof RegisteredCreditCardItem) {
            ((RegisteredCreditCardItem) cardRow).setCompleteListener(completeListener);
        }

        // holderFor returns the holder already stored on a recycled row, so binding overwrites the
        // previous card's data.
        CardViewHolder.holderFor(cardRow).bind((CreditCardViewInfo) getItem(position), context);
        return cardRow;
    }

    /**
     * Caches the row's child views so that findViewById runs once per row view rather than once
     * per bind.
     */
    public static class CardViewHolder {
        ImageView logoView;
        TextView panView;
        SecurityCodeField securityCodeField;
        ImageView securityCodeHelper;

        private CardViewHolder(View parent) {
            logoView = (ImageView) parent.findViewById(R.id.logo);
            panView = (TextView) parent.findViewById(R.id.pan);
            securityCodeField = (SecurityCodeField) parent.findViewById(R.id.cvvField);
            securityCodeHelper = (ImageView) parent.findViewById(R.id.helperSecurityCode);
        }

        /**
         * Sets the logo from CardIoUtils for the card type and shows the PAN. It maps the type's
         * toString through CardType.fromApiName and passes the result to the security-code field.
         * The click listener is replaced on each bind, so a recycled row opens help for the card
         * it now shows.
         */
        public void bind(CreditCardViewInfo viewInfo, final Context context) {
            CreditCardType type = viewInfo.getType();
            int logoRes = getLogoResource(type);
            logoView.setImageResource(logoRes);
            panView.setText(viewInfo.getPan());

            final CardType cardType = findCardType(viewInfo.getType().toString());
            securityCodeField.setType(cardType);
            securityCodeHelper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The card type travels to the help dialog in a Bundle under the key
                    // "CardType".
                    bundle.putSerializable("CardType", cardType);
                    SecurityCodeHelpDialog.showHelp(getFragmentManager(context), bundle);
                }
            });
        }

        /**
         * The cast requires the adapter's context to be a FragmentActivity; with any other context
         * the click throws ClassCastException.
         */
        private FragmentManager getFragmentManager(Context context) {
            FragmentActivity activity = (FragmentActivity) context;
            return activity.getSupportFragmentManager();
        }

        public CardType findCardType(String type) {
            return CardType.fromApiName(type);
        }

        private int getLogoResource(CreditCardType cardType) {
            return CardIoUtils.getCardIconResource(cardType);
        }

        /**
         * The first call for a view builds a holder and stores it as the view's tag; later calls
         * return the stored holder.
         */
        public static CardViewHolder holderFor(View root) {
            CardViewHolder holder = (CardViewHolder) root.getTag();
            if (holder == null) {
                holder = new CardViewHolder(root);
                root.setTag(holder);
            }
            return holder;
        }
    }
}

/*
 * Adapter that shows stored cards as rows, each with a brand logo, a masked number and a popup
 * menu button. getView inflates or reuses a row, binds the CreditCardViewHolder kept in the row's
 * tag, and fills it from the card at that position. Picking a popup menu item forwards the row
 * position and MenuItem to the OnCreditCardActionListener. replaceCards swaps the backing list and
 * notifies the ListView.
 */
package com.evlanix.mobile.android.sdk.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.model.CreditCardType;
import com.evlanix.mobile.android.sdk.model.CreditCardViewInfo;
import com.evlanix.mobile.android.sdk.util.CardIoUtils;
import com.evlanix.mobile.android.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreditCardsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<CreditCardViewInfo> creditCards;
    private OnCreditCardActionListener listener;

    public CreditCardsAdapter(Context context) {
        creditCards = new ArrayList<>();
        this.context = context;
    }

    /**
     * The inflater is created on the first getView call and reused for later rows.
     */
    private LayoutInflater getInflater() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }

    @Override
    public int getCount() {
        return creditCards.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position outside 0..size-1, for example -1 or
        // size.
        return (position < 0 || position >= creditCards.size()) ? null : creditCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    /**
     * The list is cleared first, so an empty cards collection leaves it empty and the ListView
     * shows its empty view.
     */
    public void replaceCards(Collection<CreditCardViewInfo> cards) {
        creditCards.clear();
        updateCards(cards, true);
    }

    public void setOnCreditCardActionListener(OnCreditCardActionListener listener) {
        this.listener = listener;
    }

    /**
     * Cards are appended only when CollectionUtils.isEmpty reports some, but observers are
     * notified either way. notifyDataSetInvalidated runs only when clear is false and addAll
     * reported a change; replaceCards passes true, so it ends with notifyDataSetChanged alone.
     */
    private void updateCards(Collection<CreditCardViewInfo> cards, boolean clear) {
        boolean cleared = false;
        if (!CollectionUtils.isEmpty(cards)) {
            cleared = creditCards.addAll(cards);
        }
        notifyDataSetChanged();
        if (cleared && !clear) {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = getInflater();
            view = inflater.inflate(R.layout.available_credit_card_row, parent, false);
        }
        // Binding sets the position and listener before bindCard, so menu clicks report this row.
        CreditCardViewHolder viewHolder = CreditCardViewHolder.bind(view, context, listener, position);
        CreditCardViewInfo card = (CreditCardViewInfo) getItem(position);
        viewHolder.bindCard(card);
        return view;
    }

    public interface OnCreditCardActionListener {
        void onCreditCardAction(int position, MenuItem action);
    }

    /**
     * Caches a row's child views and its popup menu. Position and listener are fields read when a
     * menu item is clicked, so a recycled row reports the position it was last bound to.
     */
    static class CreditCardViewHolder {
        private Context context;
        private PopupMenu popupMenu;

        private ImageView logoView;
        private TextView maskedNumberView;
        private ImageButton menuButton;

        private int position;
        private OnCreditCardActionListener listener;

        private CreditCardViewHolder(View view, Context context, OnCreditCardActionListener listener) {
            this.logoView = (ImageView) view.findViewById(R.id.creditCardLogo);
            this.maskedNumberView = (TextView) view.findViewById(R.id.maskedCardNumber);
            this.menuButton = (ImageButton) view.findViewById(R.id.Menu);
            this.context = context;
            // menuButton must be assigned before this call because the PopupMenu is anchored to
            // it.
            this.popupMenu = createPopupMenu();
            this.listener = listener;
        }

        private void setPosition(int position) {
            this.position = position;
        }

        public void bindCard(CreditCardViewInfo card) {
            int resId = getLogoResId(card.getType());
            this.logoView.setImageResource(resId);
            this.maskedNumberView.setText(card.getPan());
            // Each bind replaces the button's previous click listener.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu == null) {
                        popupMenu = createPopupMenu();
                    }
                    if (popupMenu != null) {
                        showMenu();
                    }
                }
            });
        }

        private void showMenu() {
            if (popupMenu != null) {
                popupMenu.show();
                // The button stays selected while the menu is open; the dismiss listener clears it
                // again.
                menuButton.setSelected(true);
            }
        }

        private PopupMenu createPopupMenu() {
            PopupMenu popupMenu = new PopupMenu(this.context, this.menuButton);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.popup_credit_cards, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (listener != null) {
                        listener.onCreditCardAction(position, item);
                    }
                    // Returning false marks the click as not consumed by this listener.
                    return false;
                }
            });
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    if (menuButton != null) {
                        menuButton.setSelected(false);
                    }
                }
            });
            return popupMenu;
        }

        private int getLogoResId(CreditCardType type) {
            return CardIoUtils.getCardIconResource(type);
        }

        public static CreditCardViewHolder bind(View view, Context context,
                                                OnCreditCardActionListener listener, int position) {
            Object tag = view.getTag();
            CreditCardViewHolder holder;
            // On first use, a row view gets a new holder stored in its tag. Recycled views reuse
            // that holder, keeping the context it was created with; the listener is set on every bind.
            if (tag == null) {
                holder = new CreditCardViewHolder(view, context, listener);
                view.setTag(holder);
            } else {
                holder = (CreditCardViewHolder) tag;
            }
            holder.setPosition(position);
            holder.listener = listener;
            return holder;
        }
    }
}

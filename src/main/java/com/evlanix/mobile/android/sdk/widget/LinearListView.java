package com.evlanix.mobile.android.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evlanix.mobile.android.sdk.R;

/**
 * A LinearListView is an alternative to ListView that must be used only in situations where you know
 * the list is going to have a very small number of items and scrolling is not an option; otherwise
 * the performance will be lower than a normal ListView because the list is not recycled (for
 * example, each item has its own view).<br>
 * You can use the entries and dividerThickness attributes to setup the divider thickness of the layout
 * and a default list of entries.<br>
 * This layout also allows you to use a custom adapter so the data is taken from a database, a web
 * service, etc.
 */
public class LinearListView extends OrientedLayout {

    /**
     * The constructor reads entries at index 0 and dividerThickness at index 1, so reordering this
     * array means changing those indexes too.
     */
    private static final int[] styleableAttrs = {android.R.attr.entries, R.attr.dividerThickness};
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private boolean allItemsEnabled;
    private SavedState savedState;
    private View emptyView;

    /**
     * 0 means no choice mode; only mode 1 (single choice) updates the check states in
     * handleItemClick.
     */
    int choiceMode = 0;

    /**
     * Define the checked state of the corresponding item
     */
    SparseBooleanArray checkStates;

    /**
     * Running count of how many items are currently checked
     */
    int checkedItemCount;

    /**
     * Running state of which ids are currently checked.
     * If there is a value for a given key, the checked state for that ID is true
     * and the value holds the last known position in the adapter for that id.
     */
    LongSparseArray<Integer> checkedIdStates;

    /**
     * Track the item position that is at the top of the list
     */
    int firstPosition = 0;

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, styleableAttrs);

        // A value of 0 means the attribute is absent or zero, and the dividers keep whatever
        // OrientedLayout set.
        final int dividerThickness = a.getDimensionPixelSize(1, 0 /* default value */);
        if (dividerThickness != 0) {
            setDividerThickness(dividerThickness);
        }

        // Static entries become a simple_list_item_1 adapter, so setAdapter runs during
        // construction.
        final CharSequence[] entries = a.getTextArray(0 /* entries attr from android.R.attr */);
        if (entries != null) {
            final ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries);
            setAdapter(adapter);
        }

        a.recycle();
    }

    @Override
    public void setOrientation(final int orientation) {
        // The thickness lives in the divider along the current axis, so swapping the two keeps it
        // on the main axis. This must run before super.setOrientation while getOrientation still
        // returns the old value.
        if (orientation != getOrientation()) {
            final int t = dividerHeight;
            dividerHeight = dividerWidth;
            dividerWidth = t;
        }

        super.setOrientation(orientation);
    }

    /**
     * Sets the thickness of the dividers. This method chooses to use communicate
     * the thickness between orientations and whenever the orientation is changed this
     * value is applied to the corresponding divider value.
     *
     * @param thickness the thickness in px
     */
    public void setDividerThickness(int thickness) {
        // Only the divider for the current orientation is set; setOrientation later swaps it to
        // the other axis.
        if (getOrientation() == LinearLayout.VERTICAL) {
            dividerHeight = thickness;
        } else {
            dividerWidth = thickness;
        }
        requestLayout();
    }

    /**
     * Returns the listAdapter associated with this LinearListView
     *
     * @return the adapter if any, or null
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Any change or invalidation drops every child and recreates them all from the adapter.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    /**
     * Sets the data adapter for this widget.
     *
     * @param adapter the adapter you have for the data
     */
    public void setAdapter(ListAdapter adapter) {
        // Unregister first so the old adapter can no longer trigger rebuilds of this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            // Cached here and used by rebuildChildren to skip the isEnabled check for each
            // position.
            allItemsEnabled = this.adapter.areAllItemsEnabled();
        }

        // Unlike setChoiceMode, this creates the id map whether or not the adapter has stable ids.
        if (choiceMode != 0 && checkedIdStates == null) {
            checkedIdStates = new LongSparseArray<>();
        }

        // Old checks refer to positions and ids of the previous adapter, so both maps are emptied.
        if (checkStates != null) {
            checkStates.clear();
        }

        if (checkedIdStates != null) {
            checkedIdStates.clear();
        }

        rebuildChildren();
    }

    /**
     * Interface definition for a callback to be invoked when an item in this
     * LinearListView has been clicked.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item in this ListView has been clicked.
         *
         * @param parent   The LinearListView where the click happened.
         * @param view     The view within the LinearListView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    /**
     * Sets the OnItemClickListener that will be used as callback when an item of the list is clicked
     *
     * @param onItemClickListener the listener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * @return The listener to be invoked when an item in this LinearListView is clicked.
     */
    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * The position is fixed when the children are built; the row id is looked up from the adapter
     * at click time.
     */
    private class PositionClickListener implements OnClickListener {
        int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (adapter != null) {
                handleItemClick(v, position, adapter.getItemId(position));
            }
        }

    }

    /**
     * Returns true only when a click listener was called. In a choice mode the check state is
     * updated even without a listener, and checkStates must already exist (from setChoiceMode or a
     * restore).
     */
    public boolean handleItemClick(View view, int position, long id) {
        boolean handled = false;
        boolean dataChanged = false;

        // Handle the item click
        if (choiceMode != 0) {
            if (choiceMode == 1) {
                // Clicking the checked item again does not uncheck it; only a newly checked item
                // replaces the previous one.
                boolean newValue = !checkStates.get(position, false);
                if (newValue) {
                    checkStates.clear();
                    checkStates.put(position, true);
                    if (checkedIdStates != null && adapter.hasStableIds()) {
                        // Clear out the old collection, don't want to keep stale ids around
                        checkedIdStates.clear();
                        checkedIdStates.put(adapter.getItemId(position), position);
                    }
                    checkedItemCount = 1;
                } else if (checkStates.size() == 0 || !checkStates.valueAt(0)) {
                    checkedItemCount = 0;
                }
                dataChanged = true;
            }

            if (dataChanged) {
                savedState = null;
                updateCheckedViews();
            }
        }

        // Do the item click
        if (onItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            handled = true;
        }

        return handled;
    }

    /**
     * Updates the views for the currently visible items to reflect their checked state
     */
    private void updateCheckedViews() {
        // Child i is taken to show adapter position firstPosition + i.
        int first = firstPosition;
        final int count = getChildCount();

        // setActivated only exists from Honeycomb on, so it is used only for apps targeting that
        // level. Checkable children always use setChecked instead.
        final boolean useActivated =
                getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int position = first + i;

            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checkStates.get(position));
            } else if (useActivated) {
                child.setActivated(checkStates.get(position));
            }
        }
    }

    /**
     * The maps are created lazily and only once. The id map needs an adapter with stable ids, and
     * setting mode 0 keeps the existing maps.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;

        if (this.choiceMode != 0) {
            if (checkStates == null) {
                checkStates = new SparseBooleanArray(0);
            }
            if (checkedIdStates == null && adapter != null && adapter.hasStableIds()) {
                checkedIdStates = new LongSparseArray<>(0);
            }
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;

        final ListAdapter adapter = getAdapter();
        // No adapter counts as empty.
        final boolean empty = ((adapter == null) || adapter.isEmpty());
        updateEmptyState(empty);
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * With an empty view, an empty list is hidden (GONE) and the empty view shown. Without one,
     * the list stays visible even when empty.
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                setVisibility(GONE);
            } else {
                // If the caller just removed our empty view, make sure the list view is visible
                setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            // Ensure list is visible
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is recycled: each position gets a new view, because getView receives a null
     * convertView.
     */
    private void rebuildChildren() {
        removeAllViews();
        final boolean isEmpty = ((adapter == null) || adapter.isEmpty());
        updateEmptyState(isEmpty);

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); ++i) {
                final View child = adapter.getView(i, null, this);
                // Disabled positions get no click listener, so they never reach handleItemClick.
                if (allItemsEnabled || adapter.isEnabled(i)) {
                    child.setOnClickListener(new PositionClickListener(i));
                }
                // Appending at -1 keeps the child index equal to the adapter position. No layout
                // request is made per child; removeAllViews has already requested one.
                addViewInLayout(child, -1, child.getLayoutParams(), true);
            }
        }

        if (choiceMode != 0 && checkStates != null) {
            updateCheckedViews();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        // After a restore and until the next check change, the restored state is saved again as
        // it is.
        if (savedState != null) {
            ss.checkStates = savedState.checkStates;
            ss.checkedIdStates = savedState.checkedIdStates;
            ss.choiceMode = savedState.choiceMode;
        } else {
            if (checkStates != null) {
                ss.checkStates = checkStates.clone();
            }
            if (checkedIdStates != null) {
                // The ids are copied into a new map, so the saved state does not share the live
                // map.
                final LongSparseArray<Integer> idState = new LongSparseArray<>();
                final int count = checkedIdStates.size();
                for (int i = 0; i < count; i++) {
                    idState.put(checkedIdStates.keyAt(i), checkedIdStates.valueAt(i));
                }
                ss.checkedIdStates = idState;
            }
            // Mode 0 is left at the default 0 in the saved state.
            if (choiceMode != 0) {
                ss.choiceMode = choiceMode;
            }
        }

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState; any other Parcelable fails the cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Kept so that later saves reuse it.
        savedState = ss;

        if (ss.checkStates != null) {
            checkStates = ss.checkStates;
        }
        if (ss.checkedIdStates != null) {
            checkedIdStates = ss.checkedIdStates;
        }
        // A saved mode of 0 does not override a mode that is already set.
        if (ss.choiceMode != 0) {
            choiceMode = ss.choiceMode;
        }
        if (choiceMode != 0) {
            updateCheckedViews();
        }
    }

    /**
     * Parcel layout: the super state, then choiceMode, the check map, an id count N, and N pairs
     * of (long id, int position). Reads must follow the same order as writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        SparseBooleanArray checkStates;
        LongSparseArray<Integer> checkedIdStates;
        int choiceMode;

        /**
         * Constructor called from {@link LinearListView#onSaveInstanceState()}
         */
        SavedState(Parcelable splashState) {
            super(splashState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            choiceMode = in.readInt();

            checkStates = in.readSparseBooleanArray();
            final int N = in.readInt();
            // With N of 0 the id map stays null, so an empty saved map comes back as null.
            if (N > 0) {
                checkedIdStates = new LongSparseArray<>();
                for (int i = 0; i < N; i++) {
                    final long key = in.readLong();
                    final int value = in.readInt();
                    checkedIdStates.put(key, value);
                }
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(choiceMode);

            out.writeSparseBooleanArray(checkStates);
            // A null id map is written as a count of 0.
            final int N = checkedIdStates != null ? checkedIdStates.size() : 0;
            out.writeInt(N);
            for (int i = 0; i < N; i++) {
                out.writeLong(checkedIdStates.keyAt(i));
                out.writeInt(checkedIdStates.valueAt(i));
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}

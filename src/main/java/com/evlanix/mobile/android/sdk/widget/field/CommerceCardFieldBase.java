/*
 * Provides the shared EditText behaviour for the card input fields. Each constructor runs init,
 * which sets the input type, registers the field as its own text, key and click listener, and
 * reads colours into fields and a FieldHighlighter. Text edits flow through onTextChanged, which
 * either reports an emptied field to the FieldListener or forwards new, non-repeated text to the
 * textChanged hook, while subclasses do their own formatting in afterTextChanged. Subclasses
 * record validity with setValid and switch colours with setErrorState and setNormalState. Deletes
 * from hardware keys and from soft keyboards are both routed so that an empty field is reported to
 * the listener.
 */
package com.evlanix.mobile.android.sdk.widget.field;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.evlanix.mobile.android.sdk.R;

/**
 * Base for the custom {@link android.widget.EditText}s we use for inputting card information.
 * Every such component should take an {@link com.evlanix.mobile.android.sdk.widget.field.FieldListener}
 * and be sure to call its callbacks at the appropriate times.
 */

public abstract class CommerceCardFieldBase extends AppCompatEditText
        implements TextWatcher, View.OnClickListener, View.OnKeyListener {

    /**
     * Tint for the background while the field is focused or activated; read in setStyle and
     * applied by drawableStateChanged.
     */
    private int filterColor;
    /**
     * Text colour used by setErrorState, while textColor is restored by setNormalState.
     */
    private int errorTextColor;
    /**
     * Created in setStyle, which every constructor reaches through init, so setErrorState,
     * setNormalState and setError only work once construction has finished.
     */
    private FieldHighlighter highlighter;
    private int textColor;

    /**
     * Set through setFieldListener and may stay null, so the calls in this class check it first.
     */
    FieldListener listener;
    /**
     * Last text forwarded to textChanged; onTextChanged compares against it to skip repeats, and
     * resets it to null when the field is emptied.
     */
    String lastText = null;
    /**
     * Only half of validity: isValid also requires the field to hold text.
     */
    private boolean valid = false;
    final Context context;

    public CommerceCardFieldBase(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommerceCardFieldBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public CommerceCardFieldBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    /**
     * Passing null attributes means every styled value below falls back to its default.
     */
    void init() {
        init(null);
    }

    void init(AttributeSet attrs) {
        // Keeps the keyboard from switching to its full-screen extract editor.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setInputType(attrs);

        // Registering the field as its own TextWatcher drives onTextChanged and afterTextChanged
        // for every subclass; subclasses that call setText inside a callback remove and re-add it
        // so they don't re-enter.
        addTextChangedListener(this);
        setOnKeyListener(this);
        setOnClickListener(this);

        setStyle(attrs);
    }

    void setStyle(AttributeSet attrs) {
        // The error filter colour is handed only to the highlighter and kept in no field here;
        // recycle must come after the last read from the array.
        TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.CommerceCardFieldBase);
        textColor = styleArray.getColor(R.styleable.CommerceCardFieldBase_text_color, getResources().getColor(R.color.primaryText));
        errorTextColor = styleArray.getColor(R.styleable.CommerceCardFieldBase_error_text_color, getResources().getColor(R.color.red));
        filterColor = styleArray.getColor(R.styleable.CommerceCardFieldBase_filter_color, getResources().getColor(R.color.accent));
        int errorFilterColor = styleArray.getColor(R.styleable.CommerceCardFieldBase_error_filter_color, getResources().getColor(R.color.red));
        setTextColor(textColor);
        styleArray.recycle();

        highlighter = new FieldHighlighter(this);
        highlighter.setFilterColor(errorFilterColor);
    }

    void setInputType(AttributeSet attrs) {
        TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.CommerceCardFieldBase);
        // An android:inputType given in XML wins; otherwise the field gets a numeric keyboard.
        setInputType(styleArray.getInt(R.styleable.CommerceCardFieldBase_android_inputType, InputType.TYPE_CLASS_NUMBER));
        styleArray.recycle();
    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // Example: deleting the only digit "4" gives start 0, one character removed and empty
        // text, so the listener hears the field was emptied and lastText is cleared, letting the
        // same text later be forwarded again.
        if (arg1 == 0 && arg2 == 1 && s.length() == 0) {
            lastText = null;
            if (listener != null) {
                listener.onFieldEmptied(this);
            }
        } else {
            // Text identical to the last forwarded value, such as a subclass rewriting the field
            // with the same string, does not reach textChanged again.
            if (!String.valueOf(s).equals(String.valueOf(lastText))) {
                lastText = String.valueOf(s);
                textChanged(s, arg1, arg2, arg3);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // By default, do nothing. Subclasses will override this.
    }

    /**
     * Hook that receives only new text, and for a given edit runs before afterTextChanged.
     */
    public void textChanged(CharSequence s, int arg1, int arg2, int arg3) {
        // By default, do nothing. Subclasses will override this.
    }

    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        // Clears the action label and sets input type and IME options on the editor info before
        // the platform builds the connection, which is then wrapped so soft-keyboard deletes reach
        // notifyIfEmpty.
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        return new DeleteAwareInputConnection(super.onCreateInputConnection(outAttrs));
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only events that are not ACTION_DOWN are examined; modifier keys return early, and a
        // delete on an empty field reports it emptied. Returning false lets normal key handling
        // continue.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ALT_LEFT ||
                    keyCode == KeyEvent.KEYCODE_ALT_RIGHT ||
                    keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ||
                    keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                    ) {
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (getText().toString().length() == 0
                        && listener != null) {
                    listener.onFieldEmptied(this);
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Any tap moves the cursor to the end, so new digits are always appended.
        setSelection(getText().length());
    }

    public void setFieldListener(FieldListener fieldListener) {
        listener = fieldListener;
    }

    public boolean isValid() {
        // Example: valid set true but text "" still gives false.
        return valid && !hasNoText();
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    private boolean hasNoText() {
        return TextUtils.isEmpty(getText().toString());
    }

    /**
     * Reports to the listener only when the text is already empty at the moment it is called.
     */
    private void notifyIfEmpty() {
        if (getText().toString().length() == 0
                && listener != null) {
            listener.onFieldEmptied(this);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the platform state in a Bundle together with the focus flag and text;
        // onRestoreInstanceState reads back with the same keys, so they must match.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", superState);
        bundle.putBoolean("focus", this.hasFocus());
        bundle.putString("stateToSave", getText().toString());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(superState);

            String currentText = bundle.getString("stateToSave");
            // setText runs with the text watcher attached, so the subclass formatting and
            // validation run again on the restored text.
            setText(currentText);

            boolean focus = bundle.getBoolean("focus", false);
            if (focus) {
                requestFocus();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Wraps the keyboard's connection, with mutable set to false, so delete actions can be seen
     * before they are applied.
     */
    private class DeleteAwareInputConnection extends InputConnectionWrapper {
        public DeleteAwareInputConnection(InputConnection target) {
            super(target, false);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // Runs before the key is passed on, so it sees the text as it was: it fires only
                // when delete is pressed on a field that is already empty.
                notifyIfEmpty();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Below API 11 the delete goes straight to the wrapped connection without any key
            // event.
            boolean gingerbreadMR1OrLess = Build.VERSION.SDK_INT < 11;
            if (gingerbreadMR1OrLess) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            } else {
                // Otherwise each call, whatever the lengths, becomes one DEL down and up pair sent
                // through sendKeyEvent, so the down event reaches notifyIfEmpty; the method then
                // returns true.
                long eventTime = SystemClock.uptimeMillis();
                sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE
                                | KeyEvent.FLAG_EDITOR_ACTION));
                sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0,
                        KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD
                                | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION));
                return true;
            }
        }
    }

    /**
     * Error colours without the shake animation, unlike setError.
     */
    protected void setErrorState() {
        setTextColor(errorTextColor);
        highlighter.showError(false);
    }

    protected void setNormalState() {
        setTextColor(textColor);
        highlighter.clearError();
    }

    /**
     * Overriding this method allows us to detect when focus
     * changes and adjust the drawable accordingly. This method
     * is called on every application of display states so we
     * check explicitly for the one we want.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Scans the drawable states in order: the first focused or activated state applies
        // filterColor and stops, each other state seen before it applies gray, and an empty array
        // leaves the tint unchanged.
        for (int i : getDrawableState()) {
            if (i == android.R.attr.state_focused || i == android.R.attr.state_activated) {
                // focused or activated
                getBackground().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
                break;
            } else {
                // any other state
                getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setError(CharSequence error) {
        // A non-null error shows the highlighter with a shake, and null clears the filter; the
        // message text itself is not displayed by this method.
        if (error != null) {
            highlighter.showError();
        } else {
            highlighter.clearError();
        }
    }

}

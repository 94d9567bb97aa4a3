/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.evlanix.mobile.android.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    
    public static void hideKeyboard(View view) {
        
        InputMethodManager keyboard = getInputMethodManager(view.getContext());
        
        // getSystemService can return null, in which case nothing happens.
        if (keyboard != null) {
            
            // Flag 0 asks for the keyboard to be hidden with no extra conditions.
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            
        }
    }
    
    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

/*
 * Connects the SDK to the card.io scanner. It maps a card brand to its drawable icon, builds the
 * Intent that opens CardIOActivity with fixed options, and checks whether a returned Intent
 * carries a scan result. SCAN_REQUEST_CODE is public and not final, so any code can change it from
 * 100.
 */
package com.evlanix.mobile.android.sdk.util;

import android.content.Context;
import android.content.Intent;

import com.evlanix.mobile.android.sdk.R;
import com.evlanix.mobile.android.sdk.model.CreditCardType;

import io.card.payment.CardIOActivity;

public final class CardIoUtils {
    
    public static int SCAN_REQUEST_CODE = 100;

    public static int getCardIconResource(CreditCardType creditCardType) {
        
        final int icon;
        
        // A null brand is treated as UNKNOWN, since switching on a null enum would throw
        // NullPointerException.
        if (creditCardType == null) {
            
            creditCardType = CreditCardType.UNKNOWN;
            
        }
        
        switch (creditCardType) {
        
        case AMEX:
            
            icon = R.drawable.amex;
            
            break;
            
        case VISA:
            
            icon = R.drawable.visa;
            
            break;
            
        case MASTERCARD:
            
            icon = R.drawable.master_card;
            
            break;
            
        case DINERS:
            
            icon = R.drawable.dinersclub;
            
            break;
            
        case DISCOVER:
            
            icon = R.drawable.discover;
            
            break;
            
        // Any brand without its own case, UNKNOWN included, gets the generic card icon.
        default:
            
            
            icon = R.drawable.unknown_cc;
            
        }
        
        return icon;
        
    }
    
    public static Intent createScanIntent(Context context) {
        
        Intent scanIntent = new Intent(context, CardIOActivity.class);
        
        // card.io option extras: hide the logo, do not act as PayPal, suppress manual entry and
        // the confirmation screen, and do not keep the app theme.
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        
        return scanIntent;
    }
    
    public static boolean hasScanResult(Intent intent) {
        
        boolean hasScanResult;
        
        if (intent == null) {
            
            hasScanResult = false;
            
        } else {
            
            // Only the presence of the key counts; its value is not checked.
            hasScanResult = intent.hasExtra("io.card.payment.scanResult");
        }
        
        return hasScanResult;
        
    }
    
}

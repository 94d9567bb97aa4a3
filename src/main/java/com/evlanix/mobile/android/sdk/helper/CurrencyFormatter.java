/*
 * Formats Double amounts as text through a caller-supplied DecimalFormat, then adds an optional
 * one-character currency symbol before or after the number, separated by a space. The constructor
 * is private, so the nested Builder is the only way to create an instance. Its build() puts fresh
 * DecimalFormatSymbols with the chosen separators on the given DecimalFormat and passes the symbol
 * and position on. formatOrEmpty can blank out an exact zero, while format never does.
 */
package com.evlanix.mobile.android.sdk.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class CurrencyFormatter {

    /**
     * Boxed zero, so equals() can compare a possibly null amount without unboxing; a null amount
     * is never equal to it.
     */
    private static final Double ZERO = 0D;
    
    private DecimalFormat decimalFormat;
    
    /**
     * The NUL character means no symbol; hasSymbol() treats any greater char as set.
     */
    private char currencySymbol = '\0';
    private CurrencyPosition position;
    
    
    private CurrencyFormatter(DecimalFormat decimalFormat) {
        
        this.decimalFormat = decimalFormat;
        
    }
    
    public final String format(Double amount) {
        
        return formatOrEmpty(amount, false);
        
    }
    
    public final String formatOrEmpty(Double amount, boolean hideZeroAmount) {
        
        final String formated;
        
        // Only an amount equal to 0.0 is hidden; Double.equals tells -0.0 apart from 0.0, so a
        // negative zero is still formatted.
        if (hideZeroAmount && ZERO.equals(amount)) {
            
            formated = "";
        
        } else {
            
            // A null amount reaches DecimalFormat.format(Object) here, which throws
            // IllegalArgumentException for it.
            formated = applySymbol(decimalFormat.format(amount));
            
        }
        
        return formated;
        
    }
    
    private boolean hasSymbol() {
        return currencySymbol > '\0';
    }

    private String applySymbol(String amount) {
        
        StringBuilder builder = new StringBuilder();
        
        if (hasSymbol()) {
            
            // Any position other than SUFFIX, including null, puts the symbol first: with '$' and
            // amount text 1,234.50 this gives "$ 1,234.50", while SUFFIX gives "1,234.50 $".
            if (position == CurrencyPosition.SUFFIX) {
                
                builder.append(amount).append(" ").append(currencySymbol);
                
            } else {
                
                builder.append(currencySymbol).append(" ").append(amount);
                
            }
            
        } else {
            
            builder.append(amount);
        }
        
        return builder.toString();
    }
    
    /**
     * Public, so the symbol and position can still be changed after build(); passing '\0' turns
     * the symbol off.
     */
    public void setCurrencySymbol(char currencySymbol, CurrencyPosition position) {
        
        this.currencySymbol = currencySymbol;
        this.position = position;
        
    }
    
    
    public static final class Builder {
        
        private char symbol = '\0';
        /**
         * PREFIX by default, but setSymbol can set it to null, which applySymbol still treats as a
         * prefix.
         */
        private CurrencyPosition position = CurrencyPosition.PREFIX;
        private DecimalFormat decimalFormat;
        
        /**
         * No setter changes this, so every built formatter uses '.' as its decimal separator.
         */
        private char decimalSeparator = '.';
        private char groupingSeparator = ',';
        
        public Builder(DecimalFormat decimalFormat) {
            
            // Rejected up front because build() must call setDecimalFormatSymbols on it.
            if (decimalFormat == null) {
                
                throw new IllegalArgumentException("The decimal format must not be null");
                
            }
            
            this.decimalFormat = decimalFormat;
            
        }
        
        /**
         * 
         * @param symbol
         * @param position
         * @return this instance of {@link CurrencyFormatter Builder} for chaining.
         */
        public Builder setSymbol(char symbol, CurrencyPosition position) {
            
            this.symbol = symbol;
            this.position = position;
            
            return this;
        }
        
        public Builder setGroupingSeparator(char groupingSeparator) {
            
            this.groupingSeparator = groupingSeparator;
            
            return this;
        }
          
        
        
        public CurrencyFormatter build() {
            
            // A fresh DecimalFormatSymbols starts from the default locale, and only the two
            // separators are overridden. It replaces any symbols the passed format already had.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator(decimalSeparator);
            symbols.setGroupingSeparator(groupingSeparator);
            
            // This changes the caller's DecimalFormat object itself, and the formatter keeps that
            // same object.
            decimalFormat.setDecimalFormatSymbols(symbols);
            
            CurrencyFormatter formatter = new CurrencyFormatter(decimalFormat);
            formatter.setCurrencySymbol(symbol, position);
            
            return formatter;
        }
        
    }
    
}

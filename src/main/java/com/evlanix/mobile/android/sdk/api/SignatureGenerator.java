/*
 * Builds an order signature as the hex MD5 of a tilde-joined string; an order without a TX_VALUE
 * entry still gets signed, with value zero and an empty currency.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.util.ByteUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Signs an order: MD5 hex of "key~merchantId~referenceCode~value~currency", the value written
 * with the given decimal pattern.
 */
final class SignatureGenerator {

    private SignatureGenerator() {
    }

    static String buildSignature(Order order, int merchantId, String key, String valueFormat) {
        Order.AdditionalValue txValue = order.getAdditionalValues() == null ? null
                : order.getAdditionalValues().get(BaseTransactionBuilder.TX_VALUE);
        BigDecimal value = txValue == null || txValue.getValue() == null ? BigDecimal.ZERO : txValue.getValue();
        String currency = txValue == null || txValue.getCurrency() == null ? "" : txValue.getCurrency().name();
        // US symbols keep the decimal point a dot on any device; e.g. 10.5 with pattern "0.00"
        // gives "10.50", so for key k, merchant 5 and reference R1 the plain text is
        // "k~5~R1~10.50~" followed by the currency name.
        String formatted = new DecimalFormat(valueFormat, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        String plain = key + "~" + merchantId + "~" + order.getReferenceCode() + "~" + formatted + "~" + currency;
        try {
            return ByteUtils.toHexString(MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Wrapped as unchecked because every Java platform is required to provide both MD5 and
            // UTF-8.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Static helpers that turn a flat map of request strings into typed values for building a payment.
 * getParameter is the single gate: a null or whitespace-only value counts as absent, so every
 * typed reader returns null for it and validateRequiredFields reports it as missing.
 * getRequiredFields picks the key list from whether tokenId is present, and validateRequiredFields
 * checks that list before the typed readers run. Parse failures are rethrown as
 * InvalidParametersException carrying the key and the raw value.
 */
package com.evlanix.mobile.android.sdk.api;

import com.evlanix.mobile.android.sdk.exceptions.InvalidParametersException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads typed values out of the flat request map and checks that required keys are present.
 */
abstract class BaseTransactionBuilder {

    /**
     * Key of the order's main amount; SignatureGenerator looks up this same constant, so both
     * sides stay in step only while they share it.
     */
    static final String TX_VALUE = "TX_VALUE";

    /**
     * Throws, naming every missing key, when any listed key is absent or blank.
     */
    static void validateRequiredFields(Map<String, String> requestData, String[] requiredFields)
            throws InvalidParametersException {
        // Collects every absent key before throwing, e.g. missing currency and value give the
        // message "Missing required parameters: [currency, value]".
        List<String> missing = new ArrayList<String>();
        for (String field : requiredFields) {
            if (getParameter(requestData, field) == null) {
                missing.add(field);
            }
        }
        if (!missing.isEmpty()) {
            throw new InvalidParametersException("Missing required parameters: " + missing);
        }
    }

    /**
     * A payment always needs the order and payer keys; a saved card needs its token, a new card
     * its number, expiry and brand.
     */
    static String[] getRequiredFields(Map<String, String> requestData) {
        List<String> fields = new ArrayList<String>();
        fields.add("accountId");
        fields.add("referenceCode");
        fields.add("description");
        fields.add("currency");
        fields.add("value");
        fields.add("payerEmail");
        // A blank tokenId counts as absent, so the new-card keys become required instead.
        if (getParameter(requestData, "tokenId") == null) {
            fields.add("creditCardNumber");
            fields.add("creditCardExpirationDate");
            fields.add("paymentMethod");
        } else {
            fields.add("tokenId");
        }
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * The value for the key, or null when it is missing or blank.
     */
    static String getParameter(Map<String, String> requestData, String key) {
        String value = requestData.get(key);
        // Returns the original untrimmed string when it has any non-space character; callers trim
        // before parsing, e.g. " 12 " becomes 12 in getInteger.
        return value == null || value.trim().isEmpty() ? null : value;
    }

    static String getString(Map<String, String> requestData, String key) {
        return getParameter(requestData, key);
    }

    static Integer getInteger(Map<String, String> requestData, String key) throws InvalidParametersException {
        String value = getParameter(requestData, key);
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new InvalidParametersException("Invalid integer for " + key + ": " + value, e);
        }
    }

    static Boolean getBoolean(Map<String, String> requestData, String key) {
        String value = getParameter(requestData, key);
        // Boolean.valueOf never fails: only "true" in any letter case gives true, so "yes" or "1"
        // silently become false.
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    static BigDecimal getBigDecimal(Map<String, String> requestData, String key) throws InvalidParametersException {
        String value = getParameter(requestData, key);
        try {
            return value == null ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            throw new InvalidParametersException("Invalid number for " + key + ": " + value, e);
        }
    }

    static <E extends Enum<E>> E getEnum(Class<E> type, Map<String, String> requestData, String key)
            throws InvalidParametersException {
        String value = getParameter(requestData, key);
        try {
            // Enum.valueOf needs the exact constant name, so for PaymentMethod "visa" throws and
            // is reported as invalid, unlike the case-insensitive PaymentMethod.fromString.
            return value == null ? null : Enum.valueOf(type, value.trim());
        } catch (IllegalArgumentException e) {
            throw new InvalidParametersException("Invalid value for " + key + ": " + value, e);
        }
    }

    static Date parseDate(String date, String name, String pattern) throws InvalidParametersException {
        try {
            // A new formatter per call, so no SimpleDateFormat state is shared between threads;
            // Locale.US keeps month and day names in English whatever the device locale.
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new InvalidParametersException("Invalid date for " + name + ": " + date, e);
        }
    }

    /**
     * The order's amounts keyed TX_VALUE, TX_TAX and TX_TAX_RETURN_BASE; null amounts are left
     * out.
     */
    static Map<String, Order.AdditionalValue> createAdditionalValues(Currency currency, BigDecimal value,
            BigDecimal taxValue, BigDecimal taxReturnBase) {
        // LinkedHashMap keeps the insertion order value, tax, tax base; a null amount adds no key
        // at all rather than a null entry.
        Map<String, Order.AdditionalValue> values = new LinkedHashMap<String, Order.AdditionalValue>();
        putAdditionalValue(values, TX_VALUE, value, currency);
        putAdditionalValue(values, "TX_TAX", taxValue, currency);
        putAdditionalValue(values, "TX_TAX_RETURN_BASE", taxReturnBase, currency);
        return values;
    }

    private static void putAdditionalValue(Map<String, Order.AdditionalValue> values, String name,
            BigDecimal value, Currency currency) {
        if (value != null) {
            values.put(name, new Order.AdditionalValue(value, currency));
        }
    }
}

/*
 * Checks the SDK's card rules through CardUtils and CardType: brand detection from the leading
 * digits, number validation with brand, length and Luhn check, spacing and maximum lengths,
 * security-code length, step-by-step expiry formatting, and the payer-identification pattern kept
 * in resources. The expiry checks build their dates from the current clock, so they keep passing
 * as time moves on.
 */
package com.evlanix.mobile.android.sdk.widget.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Robolectric supplies the application resources that the identification test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void brandComesFromTheFirstDigits() {
        // 4 maps to Visa, 5500 and 2221 to MasterCard (including the 2-series range), 3782 to
        // Amex, 3056 to Diners Club, 6011 to Discover, and 9999 matches no brand.
        assertEquals(CardType.VISA, CardUtils.detectCardType("4111"));
        assertEquals(CardType.MASTERCARD, CardUtils.detectCardType("5500"));
        assertEquals(CardType.MASTERCARD, CardUtils.detectCardType("2221"));
        assertEquals(CardType.AMERICAN_EXPRESS, CardUtils.detectCardType("3782"));
        assertEquals(CardType.DINERS_CLUB, CardUtils.detectCardType("3056"));
        assertEquals(CardType.DISCOVER, CardUtils.detectCardType("6011"));
        assertEquals(CardType.INVALID, CardUtils.detectCardType("9999"));
        // Two digits are not enough to detect a brand, even though 4 alone starts a Visa number.
        assertEquals(CardType.INVALID, CardUtils.detectCardType("41"));
        // The API name "amex" maps to AMERICAN_EXPRESS; an unknown name gives INVALID rather than
        // failing.
        assertEquals(CardType.AMERICAN_EXPRESS, CardType.fromApiName("amex"));
        assertEquals(CardType.INVALID, CardType.fromApiName("UNKNOWN"));
    }

    @Test
    public void numberMustMatchItsBrandAndPassLuhn() {
        // Spaces in the typed number are accepted; 4111 1111 1111 1111 passes, and changing its
        // last digit to 2 breaks the Luhn check.
        assertTrue(CardUtils.isValidNumber("4111 1111 1111 1111"));
        assertTrue(CardUtils.isValidNumber("378282246310005"));
        assertFalse(CardUtils.isValidNumber("4111 1111 1111 1112"));
        // Twelve digits are too few for a Visa number.
        assertFalse(CardUtils.isValidNumber("4111 1111 1111"));
        // A number whose prefix no brand claims is rejected.
        assertFalse(CardUtils.isValidNumber("9111 1111 1111 1111"));
        // Visa numbers are grouped in fours.
        assertEquals("4111 1111 1111 1111", CardUtils.formatNumber("4111111111111111", CardType.VISA));
        // 19 for Visa covers 16 digits plus three group spaces.
        assertEquals(19, CardUtils.getMaxLength(CardType.VISA));
        assertEquals(18, CardUtils.getMaxLength(CardType.AMERICAN_EXPRESS));
    }

    @Test
    public void securityCodeHasFourDigitsOnlyForAmex() {
        // Four digits only for Amex; any other brand, including INVALID, gets three.
        assertEquals(4, CardUtils.getCvvLength(CardType.AMERICAN_EXPRESS));
        assertEquals(3, CardUtils.getCvvLength(CardType.VISA));
        assertEquals(3, CardUtils.getCvvLength(CardType.INVALID));
    }

    @Test
    public void expiryIsBuiltAsMonthSlashYearAndRejectsThePast() {
        // A lone digit that can only be a month is padded and closed ("5" to "05/"); "1" waits for
        // a second digit; "13" drops the digit that would make an invalid month; "12" gains the
        // slash; "123" becomes "12/3".
        assertEquals("05/", CardUtils.formatExpiry("5"));
        assertEquals("1", CardUtils.formatExpiry("1"));
        assertEquals("1", CardUtils.formatExpiry("13"));
        assertEquals("12/", CardUtils.formatExpiry("12"));
        assertEquals("12/3", CardUtils.formatExpiry("123"));
        // The dates are built from today, one year ahead and one year back, so the test does not
        // go stale.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        String future = new SimpleDateFormat("MM/yy", Locale.US).format(next.getTime());
        assertEquals(future, CardUtils.formatExpiry(future));
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, -1);
        String past = new SimpleDateFormat("MM/yy", Locale.US).format(last.getTime());
        // A past expiry is cut to its first four characters, leaving the year unfinished.
        assertEquals(past.substring(0, 4), CardUtils.formatExpiry(past));
        String thisMonth = new SimpleDateFormat("MM/yy", Locale.US).format(Calendar.getInstance().getTime());
        // The current month still counts as valid.
        assertEquals(thisMonth, CardUtils.formatExpiry(thisMonth));
        // A complete string with month 13 is rejected outright as an empty string.
        assertEquals("", CardUtils.formatExpiry("13/30"));
    }

    @Test
    public void payerIdentificationIsFiveToFifteenLettersOrDigits() {
        // The pattern and the maximum length are read from the SDK's resources, so the test checks
        // the resource values themselves.
        android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        String regex = res.getString(com.evlanix.mobile.android.sdk.R.string.identification_number_regex);
        int max = res.getInteger(com.evlanix.mobile.android.sdk.R.integer.max_characters_identification);
        // Seven digits, and letters mixed with digits, match; four characters are too few, dots
        // are not allowed, and sixteen characters are too many.
        assertTrue(java.util.regex.Pattern.matches(regex, "1234567"));
        assertTrue(java.util.regex.Pattern.matches(regex, "AB12345"));
        assertFalse(java.util.regex.Pattern.matches(regex, "1234"));
        assertFalse(java.util.regex.Pattern.matches(regex, "12.345.678"));
        assertFalse(java.util.regex.Pattern.matches(regex, "1234567890123456"));
        // The field limit of 15 agrees with the longest identification the pattern allows.
        assertEquals(15, max);
    }
}

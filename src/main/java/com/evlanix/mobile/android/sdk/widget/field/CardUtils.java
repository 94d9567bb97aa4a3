package com.evlanix.mobile.android.sdk.widget.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple utility class for basic card operations, including type detection,
 * card number formatting, and Luhn validation.
 */
final class CardUtils {

    // Digit group sizes after the first four digits, per card type.
    private static final int[] groupsDefault = new int[]{4, 4, 4};
    /**
     * The first four digits are always a group of their own, so totals are 16 by default, 15 for
     * Amex and 14 for Diners.
     */
    private static final int[] groupsAmex = new int[]{4, 4, 3};
    private static final int[] groupsDiners = new int[]{4, 4, 2};

    /**
     * Strips any whitespace in the argued card number.
     */
    public static String stripSpaces(String cardNumber) {
        // Removes every whitespace character, not only spaces.
        return cardNumber.replaceAll("\\s", "");
    }

    /**
     * Fetches the card type of a given card number via regex.
     * Uses the prefix (first 4 digits) for matching to reduce instantiation of
     * a Pattern and Matcher object at the cost of specificity.
     */
    public static CardType detectCardType(String cardNumber) {
        // This guard keeps substring(0, 4) below in range.
        if (cardNumber.length() < 4) {
            return CardType.INVALID;
        }

        // The first match in CardType declaration order wins, so reordering the enum can change
        // results. Types without typeRegex are skipped.
        for (CardType cardType : CardType.values()) {
            if (cardType.typeRegex != null) {
                Pattern pattern = Pattern.compile(cardType.typeRegex);
                Matcher matcher = pattern.matcher(cardNumber.substring(0, 4));
                if (matcher.matches()) {
                    return cardType;
                }
            }
        }
        return CardType.INVALID;
    }

    /**
     * Determines if a card's number is valid based on length, prefix, and passing Luhn validation.
     */
    public static boolean isValidNumber(String number) {
        number = stripSpaces(number);
        CardType cardType = detectCardType(number);

        if (cardType.fullRegex != null) {
            Pattern pattern = Pattern.compile(cardType.fullRegex);
            Matcher matcher = pattern.matcher(number);
            // && short-circuits, so passesLuhn sees only numbers matching fullRegex; a non-digit
            // would make parseInt throw NumberFormatException.
            return matcher.matches() && passesLuhn(number);
        } else {
            return false;
        }
    }

    /**
     * Luhn checksum over the digits of the number.
     */
    private static boolean passesLuhn(String number) throws NumberFormatException {
        int sum = 0;
        boolean alterate = false;
        // Walks from the rightmost digit and doubles every second one. A doubled value over 9
        // becomes n % 10 + 1, e.g. 8 * 2 = 16 becomes 7.
        for (int i = number.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(number.substring(i, i + 1));
            if (alterate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alterate = !alterate;
        }
        return (sum % 10 == 0);
    }

    // splits the card number into space-separated groups for its card type
    public static String formatNumber(String sourceCardNumber, CardType cardType) {
        String originalNumber = sourceCardNumber;
        sourceCardNumber = stripSpaces(sourceCardNumber);
        String formattedNumber;
        // Digit count after stripping spaces.
        int groupLength = sourceCardNumber.length();
        if (groupLength <= 4) {
            // nothing to do here.
            formattedNumber = sourceCardNumber;
        } else {
            // initialize group lengths for splitting the number per type
            int[] groups;
            List<String> separators = new ArrayList<>();
            int group1 = 0;
            int group2 = 0;
            int group3 = 0;
            switch(cardType) {
                case VISA:
                case MASTERCARD:
                case DISCOVER:
                    groups = groupsDefault;
                    separators.add(" ");
                    group1 = groups[0];
                    separators.add(" ");
                    group2 = groups[1];
                    separators.add(" ");
                    group3 = groups[2];
                    break;
                case AMERICAN_EXPRESS:
                    groups = groupsAmex;
                    separators.add(" ");
                    group1 = groups[0];
                    separators.add(" ");
                    group2 = groups[1];
                    separators.add(" ");
                    group3 = groups[2];
                    break;
                case DINERS_CLUB:
                    groups = groupsDiners;
                    separators.add(" ");
                    group1 = groups[0];
                    separators.add(" ");
                    group2 = groups[1];
                    separators.add(" ");
                    group3 = groups[2];
                    break;
                case INVALID:
                    // fall through
                default:
                    // Unknown types return the input untouched, spaces included.
                    return originalNumber;
            }
            // split out the portions of the number into proper places
            String p1 = sourceCardNumber.substring(0, 4);
            // Each group end is clamped to the digit count so partial input formats. Visa "411111"
            // gives "4111", "11", "", "", which trims to "4111 11".
            int p2End = group1 + 4 > groupLength ? groupLength : 4 + group1;
            String p2 = sourceCardNumber.substring(4, p2End);
            int p3End = group2 + p2End > groupLength ? groupLength : group2 + p2End;
            String p3 = sourceCardNumber.substring(p2End, p3End);
            String p4 = sourceCardNumber.substring(p3End, group3 + p3End > groupLength ? groupLength : group3 + p3End);
            // format the portions with the proper separators
            formattedNumber = String.format("%s%s%s%s%s%s%s", p1, separators.get(0), p2, separators.get(1), p3, separators.get(2), p4);
            // remove any trailing separators.
            formattedNumber = formattedNumber.trim();
        }
        return formattedNumber;
    }

    public static int getMaxLength(CardType cardType) {
        int maxLength = 0;
        switch(cardType) {
            case AMERICAN_EXPRESS:
                // Lengths count the three separator spaces: Amex 15 digits + 3 = 18, Diners 14 + 3
                // = 17, others 16 + 3 = 19.
                maxLength = 18;
                break;
            case DINERS_CLUB:
                maxLength = 17;
                break;
            case DISCOVER:
                // fall through
            case MASTERCARD:
                // fall through
            case VISA:
                maxLength = 19;
                break;
            case INVALID:
                // fall through
            default:
                maxLength = 0;
        }
        return maxLength;
    }

    /**
     * Formats an expiration date as MM/YY
     */
    public static String formatExpiry(String enteredText) {
        try {
            switch (enteredText.length()) {
                case 1:
                    // "0" and "1" wait for a second digit, since 10 to 12 are possible months; 2
                    // to 9 become, e.g., "5" to "05/".
                    int firstExpDigit = Integer.parseInt(enteredText);
                    if (firstExpDigit >= 2) {
                        // 2-9 can only be a single-digit month.
                        enteredText = "0" + enteredText + "/";
                    }
                    break;
                case 2:
                    int expMonth = Integer.parseInt(enteredText);
                    // Covers "13" to "19" and "00", all of which go back to the first digit.
                    if (expMonth > 12 || expMonth < 1) {
                        // not a valid month: drop the second digit.
                        enteredText = enteredText.substring(0, 1);
                    } else {
                        // valid month: add the slash.
                        enteredText = enteredText + "/";
                    }
                    break;
                case 3:
                    // "123" becomes "12/3", then case 4 checks the "3".
                    if (!enteredText.substring(2, 3).equalsIgnoreCase("/")) {
                        // insert the missing slash before the first year digit.
                        enteredText = enteredText.substring(0, 2) + "/" + enteredText.substring(2, 3);
                    } else {
                        break;
                    }
                    // fall through: check the first year digit
                case 4:
                    // the first year digit may not be lower than the current year's third digit
                    int currentYeari = Calendar.getInstance().get(Calendar.YEAR);
                    String currentYearStr = String.valueOf(currentYeari);
                    String secondYearStr = currentYearStr.substring(2, 3);
                    int secondYear = Integer.parseInt(secondYearStr);

                    int thirdYear = Integer.parseInt(enteredText.substring(3, 4));
                    if (thirdYear < secondYear) {
                        enteredText = enteredText.substring(0, 3);
                    }
                    break;
                case 5:
                    // this is our last stop.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("MM/yy", Locale.US);
                    simpleDate.setLenient(false);
                    // MM/yy parses to the first day of that month; a card is good through the
                    // last day of its month. Strict parsing turns impossible input into
                    // ParseException, which empties the field.
                    Calendar endOfMonth = Calendar.getInstance();
                    endOfMonth.setTime(simpleDate.parse(enteredText));
                    endOfMonth.add(Calendar.MONTH, 1);
                    boolean expired = !endOfMonth.getTime().after(new Date());
                    if (expired) {
                        // Expired: drop the last year digit.
                        enteredText = enteredText.substring(0, 4);
                    }
                    break;
                default:
                    // Length 0 passes through unchanged; longer than 5 is cut to 5.
                    if (enteredText.length() > 5) {
                        enteredText = enteredText.substring(0, 5);
                    }
            }
        } catch (ParseException e) {
            // empty it out
            enteredText = "";
        }
        return enteredText;
    }

    public static int getCvvLength(CardType cardType) {
        switch (cardType) {
            case AMERICAN_EXPRESS:
                // Amex takes 4 digits; every other type, INVALID included, takes 3.
                return 4;
            default:
                return 3;
        }
    }
}

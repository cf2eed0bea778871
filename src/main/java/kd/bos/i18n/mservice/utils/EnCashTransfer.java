/*
 * Spells a signed decimal amount in uppercase English words. The output is an optional currency
 * prefix, MINUS for a non-zero negative amount, the integer part read in groups of a thousand, the
 * cents, and finally ONLY. transfer splits and parses the amount, integerWords reads the integer
 * part group by group from TRILLION down, and belowThousand spells each chunk from 1 to 999 and is
 * also used for the cents.
 */
package kd.bos.i18n.mservice.utils;

/**
 * 英文大写金额转换
 */
public class EnCashTransfer {
    private static final String[] ONES = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
        "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN",
        "NINETEEN"};
    private static final String[] TENS = {"", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY",
        "NINETY"};
    /**
     * The index is the power of 1000, so index 4 covers 10^12; with at most fifteen integer
     * digits, every group value stays within 0 to 999.
     */
    private static final String[] GROUPS = {"", "THOUSAND", "MILLION", "BILLION", "TRILLION"};
    private static final String BLANK = " ";
    private static final String MINUS = "MINUS";
    private static final String CENTS = "AND CENTS";
    private static final String ONLY = "ONLY";

    /**
     * @param currencyNumber 币种编码
     * @param amount         金额，带两位小数，可带正负号，整数最多15位，如 -1234.56
     * @param isTransCurrNum 为 "false" 时不在前面加币种编码
     * @return 英文大写金额，如 USD MINUS ONE THOUSAND TWO HUNDRED THIRTY-FOUR AND CENTS FIFTY-SIX ONLY
     */
    public static String transfer(String currencyNumber, String amount, String isTransCurrNum) {
        // amount must be non-null and must contain a decimal point; the digits after the point are
        // parsed as a whole number of cents. For example, "-1234.56" gives integer 1234 and cents
        // 56, once the replaceFirst below has removed the one leading sign.
        boolean isMinus = amount.startsWith("-");
        String unsigned = amount.replaceFirst("^[+-]", "");
        int pointIndex = unsigned.indexOf('.');
        long integer = Long.parseLong(unsigned.substring(0, pointIndex));
        int cents = Integer.parseInt(unsigned.substring(pointIndex + 1));

        StringBuilder sb = new StringBuilder();
        // Any value other than the exact text "false" keeps the currency prefix, and that includes
        // null.
        if (!"false".equals(isTransCurrNum)) {
            sb.append(currencyNumber).append(BLANK);
        }
        // A negative zero such as "-0.00" prints no MINUS and reads ZERO ONLY.
        if (isMinus && (integer != 0 || cents != 0)) {
            sb.append(MINUS).append(BLANK);
        }
        // integerWords returns an empty string for zero, so zero is spelled out here instead.
        sb.append(integer == 0 ? ONES[0] : integerWords(integer));
        // Zero cents are left out entirely; for example, "0.05" reads ZERO AND CENTS FIVE ONLY.
        if (cents != 0) {
            sb.append(BLANK).append(CENTS).append(BLANK).append(belowThousand(cents));
        }
        return sb.append(BLANK).append(ONLY).toString();
    }

    /**
     * 按千分组，从最高组读起，全零的组不读
     */
    private static String integerWords(long integer) {
        StringBuilder sb = new StringBuilder();
        long rest = integer;
        for (int group = GROUPS.length - 1; group >= 0; group--) {
            // Math.pow returns a double, and 1000^4 = 10^12 is exact in a double, so the cast to
            // long loses nothing.
            long unit = (long) Math.pow(1000, group);
            int value = (int) (rest / unit);
            rest %= unit;
            // Groups that are zero are skipped, so 1000005 reads ONE MILLION FIVE with no
            // THOUSAND.
            if (value != 0) {
                if (sb.length() > 0) {
                    sb.append(BLANK);
                }
                sb.append(belowThousand(value));
                if (group > 0) {
                    sb.append(BLANK).append(GROUPS[group]);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 1 到 999，如 305 为 THREE HUNDRED FIVE，42 为 FORTY-TWO
     */
    private static String belowThousand(int value) {
        StringBuilder sb = new StringBuilder();
        if (value >= 100) {
            // value is at least 100 here, so value / 100 picks a word from ONE to NINE.
            sb.append(ONES[value / 100]).append(BLANK).append("HUNDRED");
            value %= 100;
            if (value != 0) {
                sb.append(BLANK);
            }
        }
        // Values below 20 take their word straight from ONES, because the teens have no
        // tens-plus-ones form.
        if (value >= 20) {
            sb.append(TENS[value / 10]);
            if (value % 10 != 0) {
                sb.append('-').append(ONES[value % 10]);
            }
        } else if (value > 0) {
            sb.append(ONES[value]);
        }
        return sb.toString();
    }
}
